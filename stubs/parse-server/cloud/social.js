// Cloud functions for followers, likes and other social links between users.
// Classes: Post (feed.js writes them: user, accountType, postCategory, likes, imagen, media, deleted),
// Follow (follower, followerType, following, followingType), Block (user, blocked),
// Like (user, post, accountType), Artist (the artist profile form, USER pointer to its _User).

const { requireUser, userPointer, schemaOnce } = require('./common.js');
const PAGE_SIZE = 10;
const M = { useMasterKey: true };

// A pointer param arrives as a Parse.Object; an id arrives as a string.
function idOf(value) {
  if (!value) return null;
  return typeof value === 'string' ? value : value.id;
}

// PostgreSQL refuses a query on a column no row has written yet: add the ones these queries use.
const ensureSchemas = schemaOnce({
  Post: { user: ['Pointer', '_User'], accountType: 'String', postCategory: 'String', likes: 'Number', deleted: 'Boolean',
    imagen: 'File', media: 'File' },
  _User: { ART_name: 'String', CON_name: 'String', userDeleted: 'Boolean', ARTISTPAYD: 'Boolean' },
});

function escapeRegex(text) {
  return text.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
}

// Posts of one category (or all), most voted or newest first.
function postQuery(category, mostVoted) {
  const q = new Parse.Query('Post');
  if (category) q.equalTo('postCategory', category);
  q.notEqualTo('deleted', true);
  // The lists read the poster and the files of every post.
  q.exists('user').exists('imagen').exists('media');
  q.include('user');
  if (mostVoted) q.descending('likes').addDescending('createdAt');
  else q.descending('createdAt');
  return q;
}

// One 0-based page (a missing page is page 0) as the map Pagination reads: data, count, size.
async function paged(query, params) {
  const page = Math.max(0, parseInt(params.page || 0, 10) || 0);
  const count = await query.count(M);
  query.skip(page * PAGE_SIZE).limit(PAGE_SIZE);
  const data = (await query.find(M)).filter((row) => !row.get('user') || row.get('user').get('username'));
  const lastPage = Math.max(0, Math.ceil(count / PAGE_SIZE) - 1);
  return {
    data, count, size: PAGE_SIZE, current: page, prev: Math.max(0, page - 1),
    next: Math.min(lastPage, page + 1), lastPage,
  };
}

// ExploreFragment.loadPosts (first page) and fetchPageExplore / backToGrid (later pages).
async function explore(request) {
  const p = request.params;
  await ensureSchemas();
  return paged(postQuery(p.category || null, p.mostVoted !== false), p);
}
Parse.Cloud.define('getExploreNuevo', explore);
Parse.Cloud.define('getExploreNew', explore);

// An object as the app decodes it, with all its fields.
function full(object) {
  return Object.assign(object.toJSON(), { __type: 'Object', className: object.className });
}

// SpecificCategoryFragment: a plain list of one category's posts, newest first, each with its
// poster under ARTIST, USER or EVENTCREATOR (the keys CategoryItemAdapter reads).
Parse.Cloud.define('getCategoryPosts', async (request) => {
  requireUser(request);
  const category = request.params.category;
  if (!category) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'A category is required.');
  await ensureSchemas();
  const posts = await postQuery(category, false).limit(100).find(M);
  const keys = { artist: 'ARTIST', convention: 'EVENTCREATOR' };
  // The adapter reads all three keys, so the two that are not the poster are sent as null.
  return posts.filter((post) => post.get('user') && post.get('user').get('username')).map((post) => {
    const key = keys[post.get('accountType')] || 'USER';
    const json = full(post);
    json.user = full(post.get('user'));
    ['ARTIST', 'USER', 'EVENTCREATOR'].forEach((k) => { json[k] = k === key ? json.user : null; });
    return json;
  });
});

// ExploreSearchFragment: people whose username (or artist or convention name) holds the text.
Parse.Cloud.define('exploreSearch', async (request) => {
  const me = requireUser(request);
  const p = request.params;
  const text = (p.texto || '').trim();
  if (!text) return [];
  await ensureSchemas();
  const regex = escapeRegex(text);
  const q = Parse.Query.or(
    new Parse.Query(Parse.User).matches('username', regex, 'i'),
    new Parse.Query(Parse.User).matches('ART_name', regex, 'i'),
    new Parse.Query(Parse.User).matches('CON_name', regex, 'i'));
  q.notEqualTo('userDeleted', true);
  const excluded = [];
  if (!p.includeMe) excluded.push(me.id);
  if (p.isLineUp) {
    q.equalTo('ARTISTPAYD', true);
    (p.artistLineup || []).forEach((id) => excluded.push(id));
  }
  if (excluded.length) q.notContainedIn('objectId', excluded);
  q.ascending('username').limit(50);
  return q.find(M);
});

// ArtistInfoActivity: the artist profile object of a user, which the app fills and saves back.
Parse.Cloud.define('getUserProfileInfo', async (request) => {
  const me = requireUser(request);
  const userId = idOf(request.params.usuarioID) || me.id;
  let artist = await new Parse.Query('Artist').equalTo('USER', userPointer(userId)).first(M);
  if (!artist) {
    if (userId !== me.id) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No artist profile.');
    artist = await newArtist(me).save(null, M);
  }
  return artist;
});

function newArtist(user) {
  const artist = new Parse.Object('Artist');
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(true);
  artist.setACL(acl);
  artist.set('USER', user);
  return artist;
}

// CreateArtistActivity / CreateArtistFragment: the artist profile of the logged-in user; the user
// is marked an artist (isArtist, which the post tab checks) and gets the ART_* fields the profile
// screens and SwitchAccountTypeActivity read. Payment (ARTISTPAYD) is createSubscription's part.
Parse.Cloud.define('createArtistProfile', async (request) => {
  const me = requireUser(request);
  const p = request.params;
  const userId = idOf(p.USER);
  if (userId && userId !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not your profile.');
  const name = (p.name || '').trim();
  const email = (p.email || '').trim();
  if (!name) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'You must write your artist name.');
  if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'You must write a valid email.');
  const artist = (await new Parse.Query('Artist').equalTo('USER', me).first(M)) || newArtist(me);
  ['country', 'phoneNumber', 'website', 'workplace', 'dob', 'tattoingStyle', 'lang1', 'lang2', 'gender']
    .forEach((key) => { if (typeof p[key] === 'string') artist.set(key, p[key]); });
  artist.set('name', name);
  artist.set('email', email);
  await artist.save(null, M);
  me.set('isArtist', true);
  me.set('ART_name', name);
  me.set('ART_email', email);
  me.set('ART_phoneNumber', p.phoneNumber || '');
  me.set('ART_website', p.website || '');
  me.set('ART_workplace', p.workplace || '');
  me.set('ART_ta2Style', p.tattoingStyle || '');
  me.set('artistDeleted', false);
  await me.save(null, M);
  return artist;
});

// ProfileFragment: follow another profile; an existing relation is returned, not doubled.
Parse.Cloud.define('followNew', async (request) => {
  const me = requireUser(request);
  const p = request.params;
  const followingId = idOf(p.followingId);
  if (!followingId) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Nobody to follow.');
  if (followingId === me.id && p.followerType === p.followingType) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'You cannot follow yourself.');
  }
  const target = await new Parse.Query(Parse.User).get(followingId, M);
  const existing = await followQuery(me.id, p.followerType, followingId, p.followingType).first(M);
  if (existing) return existing;
  const follow = new Parse.Object('Follow');
  const acl = new Parse.ACL(me);
  acl.setPublicReadAccess(true);
  follow.setACL(acl);
  follow.set('follower', me);
  follow.set('followerType', p.followerType || 'user');
  follow.set('following', target);
  follow.set('followingType', p.followingType || 'user');
  return follow.save(null, M);
});

function followQuery(followerId, followerType, followingId, followingType) {
  return new Parse.Query('Follow')
    .equalTo('follower', userPointer(followerId)).equalTo('followerType', followerType || 'user')
    .equalTo('following', userPointer(followingId)).equalTo('followingType', followingType || 'user');
}

// ProfileFragment: whether I (as my account type) follow a profile, with the relation's id.
Parse.Cloud.define('ifollow', async (request) => {
  const me = requireUser(request);
  const p = request.params;
  const relation = await followQuery(me.id, p.type, idOf(p.followingId), p.followingType).first(M);
  return relation ? { following: true, relationId: relation.id } : { following: false };
});

// ProfileFragment: end one of my follow relations.
Parse.Cloud.define('unfollow', async (request) => {
  const me = requireUser(request);
  const relationId = request.params.relationId;
  if (!relationId) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'No relation to end.');
  const relation = await new Parse.Query('Follow').get(relationId, M);
  if (relation.get('follower').id !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not your relation.');
  await relation.destroy(M);
  return true;
});

// Followers / followings of a profile (userId, default me) as its account type, with the other
// side included (FollowerAdapter / FollowingAdapter read its name and picture).
Parse.Cloud.define('getFollowersNew', async (request) => {
  const me = requireUser(request);
  const p = request.params;
  return new Parse.Query('Follow')
    .equalTo('following', userPointer(idOf(p.userId) || me.id)).equalTo('followingType', p.accountType || 'user')
    .include('follower').descending('createdAt').limit(1000).find(M);
});

Parse.Cloud.define('getFollowingsNew', async (request) => {
  const me = requireUser(request);
  const p = request.params;
  return new Parse.Query('Follow')
    .equalTo('follower', userPointer(idOf(p.userId) || me.id)).equalTo('followerType', p.accountType || 'user')
    .include('following').descending('createdAt').limit(1000).find(M);
});

// BlockListFragment: the users I have blocked.
Parse.Cloud.define('getUserBlocked', async (request) => {
  const me = requireUser(request);
  const blocks = await new Parse.Query('Block').equalTo('user', me).include('blocked')
    .descending('createdAt').limit(1000).find(M);
  return blocks.map((b) => b.get('blocked')).filter((u) => u);
});

// CategoryItemAdapter: record or drop my like of a post (the adapter itself counts "likes").
Parse.Cloud.define('likePost', async (request) => {
  const me = requireUser(request);
  const post = await new Parse.Query('Post').get(request.params.postID, M);
  const existing = await new Parse.Query('Like').equalTo('user', me).equalTo('post', post).first(M);
  if (existing) return existing;
  const like = new Parse.Object('Like');
  like.set('user', me);
  like.set('post', post);
  like.set('accountType', request.params.userType || 'user');
  return like.save(null, M);
});

Parse.Cloud.define('unlikePost', async (request) => {
  const me = requireUser(request);
  const post = new Parse.Object('Post');
  post.id = request.params.postID;
  const likes = await new Parse.Query('Like').equalTo('user', me).equalTo('post', post).find(M);
  await Parse.Object.destroyAll(likes, M);
  return true;
});

// ReportFragment (from Settings): the logged-in artist's tattoo requests received, appointments
// booked, distinct clients and the deposits of those appointments. The requests and clients are
// counted as appointments.js lists them (getArtistRequests, getClients).
Parse.Cloud.define('getArtistReports', async (request) => {
  const me = requireUser(request);
  const options = { sessionToken: me.getSessionToken() };
  const requests = await Parse.Cloud.run('getArtistRequests', {}, options);
  const clients = await Parse.Cloud.run('getClients', { accountType: 'artist', status: 'Appointment' }, options);
  const appointments = await new Parse.Query('Request').equalTo('artist', me).equalTo('type', 'tattoo')
    .equalTo('status', 'Appointment').notEqualTo('canceled', true).limit(10000).find(M);
  const depositIncome = appointments.reduce((sum, row) => sum + (Number(row.get('deposit')) || 0), 0);
  return {
    requestsCount: requests.length,
    appointmentsCount: appointments.length,
    clientsCount: clients.length,
    depositIncome: Math.round(depositIncome * 100) / 100,
  };
});
