// Cloud functions for the feed and posts.
//
// Classes: Post (user -> _User, accountType, media, imagen, mediaType, caption, titulo, postCategory,
// views, comments, likes), Comments (post -> Post, user -> _User, accountType, comment; LiveQuery
// class), Like (post -> Post, user -> _User, accountType, rating), Report (post -> Post,
// user -> _User reporter, owner -> _User, message), and Follow (follower / following -> _User,
// followerType / followingType), which followNew writes.

const { requireUser, userPointer } = require('./common.js');
const FEED_PAGE_SIZE = 10;
const PROFILE_PAGE_SIZE = 12;
const master = { useMasterKey: true };

function pageOf(request) {
  const page = parseInt(request.params.page, 10);
  return isNaN(page) || page < 0 ? 0 : page;
}

// The paged shape the app reads through Pagination: data, count, size (and the page served).
async function paged(query, request, size) {
  const page = pageOf(request);
  const count = await query.count(master);
  query.descending('createdAt');
  query.include('user');
  query.skip(page * size);
  query.limit(size);
  const data = await query.find(master);
  return { data, count, size, page };
}

async function getPost(postId) {
  if (!postId) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'postId is required.');
  }
  const query = new Parse.Query('Post');
  query.include('user');
  try {
    return await query.get(postId, master);
  } catch (e) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'This post no longer exists.');
  }
}

// Posts of the people the user follows (as the account type given), newest first.
Parse.Cloud.define('getFeedNew', async (request) => {
  const user = requireUser(request);
  const follows = new Parse.Query('Follow');
  follows.equalTo('follower', user);
  if (request.params.accountType) {
    follows.equalTo('followerType', request.params.accountType);
  }
  follows.limit(10000);
  const rows = await follows.find(master);
  const followed = rows.filter((f) => f.get('following')).map((f) => f.get('following').id);
  const query = new Parse.Query('Post');
  query.containedIn('user', followed.map(userPointer));
  return paged(query, request, FEED_PAGE_SIZE);
});

// The objectIds of the posts the user has liked as this account type.
Parse.Cloud.define('getLikedPost', async (request) => {
  const user = requireUser(request);
  const query = new Parse.Query('Like');
  query.equalTo('user', user);
  if (request.params.accountType) {
    query.equalTo('accountType', request.params.accountType);
  }
  query.limit(10000);
  const likes = await query.find(master);
  return likes.filter((l) => l.get('post')).map((l) => l.get('post').id);
});

function likeQuery(user, post, accountType) {
  const query = new Parse.Query('Like');
  query.equalTo('user', user);
  query.equalTo('post', post);
  if (accountType) {
    query.equalTo('accountType', accountType);
  }
  return query;
}

// Likes a post (with the 1-5 rating when given); answers the updated post with its user.
Parse.Cloud.define('likePostNew', async (request) => {
  const user = requireUser(request);
  const { accountType, postId, rating } = request.params;
  const post = await getPost(postId);
  const existing = await likeQuery(user, post, accountType).first(master);
  if (!existing) {
    const like = new Parse.Object('Like');
    like.set('user', user);
    like.set('post', post);
    like.set('accountType', accountType || 'user');
    if (rating !== undefined && rating !== null) {
      like.set('rating', Number(rating));
    }
    await like.save(null, master);
    post.increment('likes', 1);
    await post.save(null, master);
  }
  return getPost(postId);
});

Parse.Cloud.define('unlikePostNew', async (request) => {
  const user = requireUser(request);
  const { accountType, postId } = request.params;
  const post = await getPost(postId);
  const likes = await likeQuery(user, post, accountType).find(master);
  if (likes.length > 0) {
    await Parse.Object.destroyAll(likes, master);
    post.set('likes', Math.max(0, (post.get('likes') || 0) - likes.length));
    await post.save(null, master);
  }
  return getPost(postId);
});

// A post's comments, oldest first, each with its user.
Parse.Cloud.define('getCommentsPost', async (request) => {
  requireUser(request);
  const post = await getPost(request.params.postId);
  const query = new Parse.Query('Comments');
  query.equalTo('post', post);
  query.include('user');
  query.ascending('createdAt');
  query.limit(1000);
  return query.find(master);
});

Parse.Cloud.define('createCommentPost', async (request) => {
  const user = requireUser(request);
  const { accountType, postId } = request.params;
  const text = typeof request.params.comment === 'string' ? request.params.comment.trim() : '';
  if (!text) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Please write something...');
  }
  const post = await getPost(postId);
  const comment = new Parse.Object('Comments');
  comment.set('post', post);
  comment.set('user', user);
  comment.set('accountType', accountType || 'user');
  comment.set('comment', text);
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(true);
  comment.setACL(acl);
  await comment.save(null, master);
  post.increment('comments', 1);
  await post.save(null, master);
  return new Parse.Query('Comments').get(comment.id, master);
});

// Reports someone else's post once: true when the report is saved, false when this user had
// already reported the post.
Parse.Cloud.define('reportPost', async (request) => {
  const user = requireUser(request);
  const { postId, ownerId, message } = request.params;
  if (!message) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'No reason selected');
  }
  const post = await getPost(postId);
  const owner = post.get('user');
  if (owner && owner.id === user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'You cannot report your own post.');
  }
  const previous = new Parse.Query('Report');
  previous.equalTo('user', user);
  previous.equalTo('post', post);
  if (await previous.first(master)) {
    return false;
  }
  const report = new Parse.Object('Report');
  report.set('post', post);
  report.set('user', user);
  report.set('owner', owner || userPointer(ownerId));
  report.set('message', message);
  const acl = new Parse.ACL();
  acl.setReadAccess(user, true);
  report.setACL(acl);
  await report.save(null, master);
  return true;
});

// Deletes one's own post, with its likes and comments.
Parse.Cloud.define('deletePost', async (request) => {
  const user = requireUser(request);
  const post = await getPost(request.params.postId);
  if (!post.get('user') || post.get('user').id !== user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'You can only delete your own posts.');
  }
  for (const className of ['Like', 'Comments']) {
    const query = new Parse.Query(className);
    query.equalTo('post', post);
    query.limit(10000);
    await Parse.Object.destroyAll(await query.find(master), master);
  }
  await post.destroy(master);
  return true;
});

// One profile's posts (userId, or the caller's own), newest first, paged.
Parse.Cloud.define('getUserProfilePostNew', async (request) => {
  const user = requireUser(request);
  const userId = request.params.userId || user.id;
  const query = new Parse.Query('Post');
  query.equalTo('user', userPointer(userId));
  return paged(query, request, PROFILE_PAGE_SIZE);
});

