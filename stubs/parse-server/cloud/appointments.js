// Cloud functions for references, tattoo requests, appointments and the artist's calendar.
//
// Rows:
// - Reference: a client's tattoo reference {user, name, description, size, area, style, budget,
//   imageOne..imageFour, deleted}. The app writes it itself; a deleted one has deleted = true.
// - Request (type "tattoo"): {user, artist, name, age, country, phone, email, accountType, status,
//   canceled, referenceName, description, size, area, style, budget, imageOne..imageFour,
//   price, deposit, totalHours, startDate, endDate, appointmentDate, time}.
//   status: "Requested" (made, then the client sends it a reference) -> "Pending" (the artist
//   quoted) -> "Appointment" (the client picked a slot and paid); "Canceled" (with canceled = true)
//   when the client deletes it or the artist declines it. The client and the artist both write it
//   from the app, so its ACL lets both of them read and write it.
// - TimePlace: the artist's place on a day {artist, user, date, defaultLocation}, written by the app.
// - Booth requests (conventions area) are listed in the client's agenda too; they are read from
//   the classes "BoothRequest" and "Request" (type other than "tattoo").
//
// The artist's working time comes from the user's settings: workDays (codes S, M, T, W, Th, F,
// Sat), startWork / endWork (Dates whose time of day counts), openBooking / closeBooking (Dates),
// ART_calendarClose. Free slots are `duration` hours long, start on the hour from startWork, end by
// endWork, and overlap no appointment of the artist.

const { requireUser, schemaOnce } = require('./common.js');
const HOUR = 3600 * 1000;
const DAY = 24 * HOUR;
const DAY_CODES = ['S', 'M', 'T', 'W', 'Th', 'F', 'Sat'];
const DEFAULT_START = 10 * HOUR;   // when the artist has not set startWork
const DEFAULT_END = 18 * HOUR;     // when the artist has not set endWork
const BOOTH_CLASSES = ['BoothRequest'];

const invalid = (message) => new Parse.Error(Parse.Error.VALIDATION_ERROR, message);

// PostgreSQL refuses a query on a column no row has written yet: the columns these functions query
// are declared once, before the first query.
const COLUMNS = {
  Request: { type: 'String', status: 'String', canceled: 'Boolean', referenceName: 'String', user: ['Pointer', '_User'],
    artist: ['Pointer', '_User'], convention: ['Pointer', '_User'], startDate: 'Date', endDate: 'Date', appointmentDate: 'Date' },
  Reference: { user: ['Pointer', '_User'], deleted: 'Boolean', name: 'String' },
  TimePlace: { artist: ['Pointer', '_User'], user: ['Pointer', '_User'], date: 'Date', defaultLocation: 'String' },
  BoothRequest: { user: ['Pointer', '_User'], canceled: 'Boolean' },
};
const ensureSchema = schemaOnce(COLUMNS);

function text(value) {
  return typeof value === 'string' ? value.trim() : '';
}

function date(value, name) {
  const d = value instanceof Date ? value : (value && value.iso ? new Date(value.iso) : (value ? new Date(value) : null));
  if (!d || isNaN(d.getTime())) throw invalid('Missing or invalid ' + name + '.');
  return d;
}

function userPointer(id) {
  if (!id || typeof id !== 'string') throw invalid('Missing artistId.');
  const user = new Parse.User();
  user.id = id;
  return user;
}

async function findUser(id) {
  const user = await new Parse.Query(Parse.User).get(String(id || ''), { useMasterKey: true }).catch(() => null);
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Artist not found.');
  return user;
}

async function withPointers(query) {
  return query.include('user').include('artist').include('convention').find({ useMasterKey: true });
}

// A missing class answers with no rows.
async function findOrNone(query) {
  try {
    return await query.find({ useMasterKey: true });
  } catch (e) {
    return [];
  }
}

function booked(artist, from, to) {
  return new Parse.Query('Request')
    .equalTo('artist', artist)
    .equalTo('status', 'Appointment')
    .notEqualTo('canceled', true)
    .lessThan('startDate', to)
    .greaterThan('endDate', from)
    .limit(1000);
}

// ---- references ----

// params: none. The current user's references, newest first.
Parse.Cloud.define('getReferences', async (request) => {
  await ensureSchema();
  const user = requireUser(request);
  return new Parse.Query('Reference').equalTo('user', user).notEqualTo('deleted', true)
    .descending('createdAt').find({ useMasterKey: true });
});

// params: name, description, size, area, style, budget (String), imageOne..imageFour (ParseFile).
Parse.Cloud.define('createReference', async (request) => {
  await ensureSchema();
  const user = requireUser(request);
  const p = request.params;
  for (const key of ['name', 'description', 'size', 'area', 'style', 'budget']) {
    if (!text(p[key])) throw invalid('Complete all of the information above');
  }
  const reference = new Parse.Object('Reference');
  reference.set({ user, name: text(p.name), description: text(p.description), size: p.size, area: p.area, style: p.style, budget: p.budget });
  for (const key of ['imageOne', 'imageTwo', 'imageThree', 'imageFour']) {
    if (p[key]) reference.set(key, p[key]);
  }
  const acl = new Parse.ACL(user);
  reference.setACL(acl);
  await reference.save(null, { useMasterKey: true });
  return reference;
});

// ---- requests ----

// params: name, age (Number), country, phone, email, accountType, artistId.
Parse.Cloud.define('createRequest', async (request) => {
  await ensureSchema();
  const user = requireUser(request);
  const p = request.params;
  for (const key of ['name', 'country', 'phone', 'email']) {
    if (!text(p[key])) throw invalid('Please fill all the information');
  }
  const age = Number(p.age);
  if (!(age > 0)) throw invalid('Invalid age');
  const artist = await findUser(p.artistId);
  if (artist.id === user.id) throw invalid('You cannot request an appointment with yourself.');
  if (artist.get('ART_calendarClose') === true) throw invalid('Booking Closed');

  const row = new Parse.Object('Request');
  row.set({
    type: 'tattoo', status: 'Requested', canceled: false, user, artist,
    name: text(p.name), age, country: text(p.country), phone: text(p.phone), email: text(p.email),
    accountType: text(p.accountType) || 'user',
  });
  const acl = new Parse.ACL();
  acl.setReadAccess(user, true);
  acl.setWriteAccess(user, true);
  acl.setReadAccess(artist, true);
  acl.setWriteAccess(artist, true);
  row.setACL(acl);
  await row.save(null, { useMasterKey: true });
  return new Parse.Query('Request').include('user').include('artist').get(row.id, { useMasterKey: true });
});

// params: none. The client's agenda: its tattoo requests and its booth requests, not canceled.
Parse.Cloud.define('getAppointments', async (request) => {
  await ensureSchema();
  const user = requireUser(request);
  const tattoo = await withPointers(new Parse.Query('Request').equalTo('user', user).notEqualTo('canceled', true));
  let rows = tattoo;
  for (const className of BOOTH_CLASSES) {
    rows = rows.concat(await findOrNone(new Parse.Query(className).equalTo('user', user).notEqualTo('canceled', true)
      .include('user').include('artist').include('convention')));
  }
  // The agenda reads type and status on every row.
  rows = rows.filter((r) => r.get('type') && r.get('status'));
  rows.sort((a, b) => b.createdAt - a.createdAt);
  return rows;
});

// params: none. Tattoo requests made to the current artist that carry a reference, not canceled.
Parse.Cloud.define('getArtistRequests', async (request) => {
  await ensureSchema();
  const artist = requireUser(request);
  return withPointers(new Parse.Query('Request')
    .equalTo('artist', artist)
    .equalTo('type', 'tattoo')
    .notEqualTo('canceled', true)
    .exists('referenceName')
    .descending('createdAt').limit(1000));
});

// params: requestId, startDate, appointmentDate, endDate, time. The client books the slot it picked
// for its quoted request.
Parse.Cloud.define('createAppointment', async (request) => {
  await ensureSchema();
  const user = requireUser(request);
  const p = request.params;
  const row = await new Parse.Query('Request').include('user').include('artist')
    .get(String(p.requestId || ''), { useMasterKey: true }).catch(() => null);
  if (!row || row.get('type') !== 'tattoo') throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Request not found.');
  if (row.get('user').id !== user.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not your request.');
  if (row.get('status') !== 'Pending' || row.get('canceled') === true) throw invalid('This request has no quote to schedule.');
  const start = date(p.startDate, 'startDate');
  const end = date(p.endDate, 'endDate');
  if (!(end > start)) throw invalid('Invalid time.');
  const taken = await booked(row.get('artist'), start, end).first({ useMasterKey: true });
  if (taken) throw invalid('This time is no longer available.');
  row.set({ status: 'Appointment', startDate: start, endDate: end, appointmentDate: p.appointmentDate ? date(p.appointmentDate, 'appointmentDate') : start });
  if (p.time !== undefined && p.time !== null) row.set('time', p.time);
  await row.save(null, { useMasterKey: true });
  return row;
});

// ---- calendar ----

// params: startDate, endDate, artistId, fullMonth. The appointments in the window where the user
// is the artist (or the client), earliest first.
Parse.Cloud.define('getArtistAppointments', async (request) => {
  await ensureSchema();
  requireUser(request);
  const p = request.params;
  const from = date(p.startDate, 'startDate');
  const to = date(p.endDate, 'endDate');
  const who = userPointer(p.artistId);
  const window = (q) => q.equalTo('status', 'Appointment').notEqualTo('canceled', true)
    .greaterThanOrEqualTo('startDate', from).lessThanOrEqualTo('startDate', to);
  const query = Parse.Query.or(window(new Parse.Query('Request')).equalTo('artist', who),
    window(new Parse.Query('Request')).equalTo('user', who));
  return query.include('user').include('artist').ascending('startDate').limit(1000).find({ useMasterKey: true });
});

// params: startDate, endDate, date, artistId. The artist's place for the day.
Parse.Cloud.define('getArtistTimePlace', async (request) => {
  await ensureSchema();
  requireUser(request);
  const p = request.params;
  const from = date(p.startDate, 'startDate');
  const to = date(p.endDate, 'endDate');
  return new Parse.Query('TimePlace').equalTo('artist', userPointer(p.artistId))
    .greaterThanOrEqualTo('date', from).lessThanOrEqualTo('date', to)
    .descending('updatedAt').find({ useMasterKey: true });
});

function clock(ms) {
  const minutes = Math.round(ms / 60000) % (24 * 60);
  const h = Math.floor(minutes / 60);
  const m = minutes % 60;
  return (h % 12 === 0 ? 12 : h % 12) + ':' + (m < 10 ? '0' : '') + m + (h < 12 ? ' AM' : ' PM');
}

// params: startDate, endDate (the client's local day or month bounds), artistId, duration (hours).
// Answers {availables: [{startDate, endDate, time}]}.
Parse.Cloud.define('getArtistSchedule', async (request) => {
  await ensureSchema();
  requireUser(request);
  const p = request.params;
  const from = date(p.startDate, 'startDate');
  const to = date(p.endDate, 'endDate');
  const duration = Number(p.duration);
  if (!(duration > 0)) throw invalid('Invalid duration.');
  const artist = await findUser(p.artistId);
  if (artist.get('ART_calendarClose') === true) return { availables: [] };

  // The client sends its local midnight: its distance from UTC midnight gives the client's offset,
  // so work hours (times of day picked on the device) are read in the client's time.
  const shift = ((from.getTime() % DAY) + DAY) % DAY;
  const timeOfDay = (d, fallback) => (d instanceof Date ? (((d.getTime() - shift) % DAY) + DAY) % DAY : fallback);
  const open = timeOfDay(artist.get('startWork'), DEFAULT_START);
  const close = timeOfDay(artist.get('endWork'), DEFAULT_END);
  const workDays = artist.get('workDays');
  const openBooking = artist.get('openBooking');
  const closeBooking = artist.get('closeBooking');

  const appointments = await booked(artist, from, new Date(to.getTime() + DAY)).find({ useMasterKey: true });
  const now = Date.now();
  const availables = [];
  const firstDay = from.getTime() - (((from.getTime() - shift) % DAY) + DAY) % DAY;
  for (let day = firstDay; day <= to.getTime(); day += DAY) {
    const weekday = new Date(day - shift + DAY / 2).getUTCDay();
    if (Array.isArray(workDays) && workDays.length && !workDays.includes(DAY_CODES[weekday])) continue;
    if (openBooking instanceof Date && day + DAY <= openBooking.getTime()) continue;
    if (closeBooking instanceof Date && day > closeBooking.getTime()) continue;
    for (let t = open; t + duration * HOUR <= close; t += HOUR) {
      const start = day + t;
      const end = start + duration * HOUR;
      if (start < from.getTime() || start > to.getTime() || start < now) continue;
      if (appointments.some((a) => a.get('startDate').getTime() < end && a.get('endDate').getTime() > start)) continue;
      availables.push({ startDate: new Date(start), endDate: new Date(end), time: clock(t) + ' - ' + clock(t + duration * HOUR) });
    }
  }
  return { availables };
});

// params: accountType, status ("Appointment" for artists, "BoothPaid" for conventions). The people
// who booked with the current user.
Parse.Cloud.define('getClients', async (request) => {
  await ensureSchema();
  const me = requireUser(request);
  const p = request.params;
  let rows;
  if (p.accountType === 'convention') {
    rows = [];
    for (const className of BOOTH_CLASSES.concat(['Request'])) {
      rows = rows.concat(await findOrNone(new Parse.Query(className).equalTo('convention', me)
        .equalTo('status', p.status || 'BoothPaid').include('user')));
    }
  } else {
    rows = await new Parse.Query('Request').equalTo('artist', me).equalTo('status', p.status || 'Appointment')
      .notEqualTo('canceled', true).include('user').find({ useMasterKey: true });
  }
  const seen = new Set();
  const clients = [];
  for (const row of rows) {
    const client = row.get('user');
    if (client && client.get && !seen.has(client.id)) {
      seen.add(client.id);
      clients.push(client);
    }
  }
  return clients;
});
