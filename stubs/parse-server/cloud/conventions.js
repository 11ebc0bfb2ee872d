// Cloud functions for conventions (events).
//
// A convention is a _User row with a convention profile (CON_name, CON_country, CON_startDate "MMM d, yyyy", ...).
// Going: one `Going` row {user, convention} per person and convention.
// Booth requests: `BoothRequest` rows {user, convention, accountType, type: "booth", boothType ("Artist Double"),
// boothPrice, isArtist, businessName, artists (array of _User pointers), totalArtists, status}. The status starts
// at "BoothRequested"; the convention sets "BoothAccepted" or "BoothCancelled" (or "BoothReview" when it declines
// an artist of the lineup), the requester "BoothRequested" again or "BoothPaid" after paying.
// The requester and the convention may both read and write a request (the app saves it from both sides).

const { requireUser, userPointer } = require('./common.js');
const MONTHS = ['jan', 'feb', 'mar', 'apr', 'may', 'jun', 'jul', 'aug', 'sep', 'oct', 'nov', 'dec'];
const LINEUP_STATUSES = ['BoothAccepted', 'BoothPaid'];

function idOf(value) {
  if (value && typeof value === 'object') return value.id || value.objectId;
  return value ? String(value) : '';
}

async function getConvention(id) {
  if (!id) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'No convention given.');
  const convention = await new Parse.Query(Parse.User).get(id, { useMasterKey: true }).catch(() => null);
  if (!convention || !convention.get('CON_name')) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Convention not found.');
  }
  return convention;
}

// The month (0-11) of a "MMM d, yyyy" date text, or -1.
function monthOf(text) {
  if (!text) return -1;
  const index = MONTHS.indexOf(String(text).trim().slice(0, 3).toLowerCase());
  if (index >= 0) return index;
  const date = new Date(text);
  return isNaN(date.getTime()) ? -1 : date.getMonth();
}

// params: country (optional, CON_country), month (optional, 0-11, the month of CON_startDate).
Parse.Cloud.define('getConventionsNew', async (request) => {
  const query = new Parse.Query(Parse.User);
  query.exists('CON_name');
  query.notEqualTo('CON_name', '');
  if (request.params.country) query.equalTo('CON_country', String(request.params.country));
  query.descending('createdAt');
  query.limit(1000);
  let conventions = await query.find({ useMasterKey: true });
  const month = request.params.month;
  if (month !== undefined && month !== null && month !== '') {
    conventions = conventions.filter((c) => monthOf(c.get('CON_startDate')) === Number(month));
  }
  return conventions;
});

// params: conventionId.
Parse.Cloud.define('going', async (request) => {
  const user = requireUser(request);
  const convention = await getConvention(idOf(request.params.conventionId));
  const existing = await new Parse.Query('Going').equalTo('user', user).equalTo('convention', convention)
    .first({ useMasterKey: true });
  if (existing) return true;
  const going = new Parse.Object('Going');
  going.set({ user, convention, conventionId: convention.id });
  await going.save(null, { useMasterKey: true });
  return true;
});

// params: conventionId.
Parse.Cloud.define('ungoing', async (request) => {
  const user = requireUser(request);
  const rows = await new Parse.Query('Going').equalTo('user', user)
    .equalTo('convention', userPointer(idOf(request.params.conventionId))).find({ useMasterKey: true });
  await Parse.Object.destroyAll(rows, { useMasterKey: true });
  return true;
});

// The ids of the conventions the user is going to.
Parse.Cloud.define('getGoings', async (request) => {
  const user = requireUser(request);
  const rows = await new Parse.Query('Going').equalTo('user', user).limit(1000).find({ useMasterKey: true });
  return [...new Set(rows.map((row) => row.get('conventionId')))];
});

// How many people go to the signed-in convention: {count}.
Parse.Cloud.define('getConventionGoings', async (request) => {
  const user = requireUser(request);
  const id = idOf(request.params.conventionId) || user.id;
  const count = await new Parse.Query('Going').equalTo('convention', userPointer(id)).count({ useMasterKey: true });
  return { count };
});

// params: conventionId ("" for every convention). Posts made as a convention, newest first.
Parse.Cloud.define('getConventionsPostsNew', async (request) => {
  const query = new Parse.Query('Post');
  query.equalTo('accountType', 'convention');
  const id = idOf(request.params.conventionId);
  if (id) query.equalTo('user', userPointer(id));
  query.include('user');
  query.descending('createdAt');
  query.limit(100);
  return query.find({ useMasterKey: true });
});

// params: conventionId, boothType, boothPrice, type, isArtist, businessName, artistsId, totalArtists.
Parse.Cloud.define('createBoothRequest', async (request) => {
  const user = requireUser(request);
  const p = request.params;
  const convention = await getConvention(idOf(p.conventionId));
  const boothType = String(p.boothType || '').trim();
  if (!/^(Artist|Vendor) (Single|Double|Triple)$/.test(boothType)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Choose the booth type and quantity.');
  }
  const isArtist = boothType.startsWith('Artist');
  const ids = Array.isArray(p.artistsId) ? p.artistsId.map(idOf).filter(Boolean) : [];
  if (isArtist && ids.length === 0) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Add at least one artist to the lineup.');
  }
  if (!isArtist && !String(p.businessName || '').trim()) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Enter your business name.');
  }
  await user.fetch({ useMasterKey: true });
  const booth = new Parse.Object('BoothRequest');
  booth.set({
    user,
    convention,
    conventionId: convention.id,
    accountType: user.get('type') || 'user',
    type: p.type || 'booth',
    boothType,
    boothPrice: Number(p.boothPrice) || 0,
    isArtist,
    businessName: p.businessName || '',
    artists: ids.map(userPointer),
    totalArtists: ids.length,
    status: 'BoothRequested',
  });
  const acl = new Parse.ACL();
  acl.setReadAccess(user, true);
  acl.setWriteAccess(user, true);
  acl.setReadAccess(convention.id, true);
  acl.setWriteAccess(convention.id, true);
  booth.setACL(acl);
  return booth.save(null, { useMasterKey: true });
});

// The booth requests made to the signed-in convention, newest first.
Parse.Cloud.define('getBoothRequests', async (request) => {
  const user = requireUser(request);
  return new Parse.Query('BoothRequest').equalTo('convention', user)
    .include(['user', 'artists', 'convention']).descending('createdAt').limit(1000).find({ useMasterKey: true });
});

async function lineupRequests(conventionId) {
  return new Parse.Query('BoothRequest').equalTo('convention', userPointer(conventionId))
    .containedIn('status', LINEUP_STATUSES).include('artists').ascending('createdAt').limit(1000)
    .find({ useMasterKey: true });
}

function lineupArtists(requests) {
  const seen = new Map();
  for (const booth of requests) {
    for (const artist of booth.get('artists') || []) {
      if (artist && artist.id && !seen.has(artist.id)) seen.set(artist.id, artist);
    }
  }
  return [...seen.values()];
}

// params: conventionId. The artists of the convention's accepted and paid booth requests.
Parse.Cloud.define('getConventionLineup', async (request) => {
  const id = idOf(request.params.conventionId);
  if (!id) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'No convention given.');
  return lineupArtists(await lineupRequests(id));
});

// How many artists the signed-in convention's lineup holds: {lineupCount}.
Parse.Cloud.define('getConventionLineupArtists', async (request) => {
  const user = requireUser(request);
  const id = idOf(request.params.conventionId) || user.id;
  return { lineupCount: lineupArtists(await lineupRequests(id)).length };
});

async function paidBooths(request, isArtist) {
  const user = requireUser(request);
  const id = idOf(request.params.conventionId) || user.id;
  const rows = await new Parse.Query('BoothRequest').equalTo('convention', userPointer(id))
    .equalTo('status', 'BoothPaid').equalTo('isArtist', isArtist).limit(1000).find({ useMasterKey: true });
  const income = rows.reduce((sum, row) => sum + (Number(row.get('boothPrice')) || 0), 0);
  return { count: rows.length, income: Math.round(income * 100) / 100 };
}

// params: conventionId (optional, the signed-in convention otherwise).
Parse.Cloud.define('getConventionArtistPaidBoothData', async (request) => {
  const paid = await paidBooths(request, true);
  return { artistPaidBoothCount: paid.count, artistPaidBoothIncome: paid.income };
});

Parse.Cloud.define('getConventionVendorPaidBoothData', async (request) => {
  const paid = await paidBooths(request, false);
  return { vendorPaidBoothCount: paid.count, vendorPaidBoothIncome: paid.income };
});
