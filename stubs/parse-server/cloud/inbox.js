// Cloud functions for the inbox: notifications, conversations and messages (inbox.js)
//
// Classes:
// - Notifications: to, from (_User pointers), fromAccountType, title, message.
// - Conversation: emisor, receptor (_User pointers), emisorType, receptorType, status ("Pending" until the
//   receptor answers, then "Active" or "Declined"), lastMessage, usersInConv (receptor id + "_" + emisor id: the
//   Inbox keeps Pending/Declined rows only for the user it starts with, the one who answers the request;
//   hidenTo, a list of user ids the row is hidden from, is read by the app and not written here).
// - Mensajes: user (_User pointer), accountType (the sender's), text, conversation (pointer), conversationId.

const { requireUser, userPointer, schemaOnce } = require('./common.js');
const PAGE_SIZE = 10;
const STATUSES = ['Active', 'Declined', 'Pending'];

// The PostgreSQL adapter fails a query on a column the class does not have yet (a class made by an early save
// with other fields), so the fields these functions query are declared once, before the first query.
const FIELDS = {
  Conversation: { emisor: ['Pointer', '_User'], receptor: ['Pointer', '_User'], emisorType: ['String'],
    receptorType: ['String'], status: ['String'], usersInConv: ['String'], lastMessage: ['String'], hidenTo: ['Array'] },
  Mensajes: { user: ['Pointer', '_User'], accountType: ['String'], text: ['String'],
    conversation: ['Pointer', 'Conversation'], conversationId: ['String'] },
  Notifications: { to: ['Pointer', '_User'], from: ['Pointer', '_User'], fromAccountType: ['String'],
    title: ['String'], message: ['String'] },
};
const ensureSchema = schemaOnce(FIELDS);

function idOf(value) {
  return value && typeof value === 'object' ? value.id : value;
}

async function getUser(id) {
  if (!id) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'User not found.');
  try {
    return await new Parse.Query(Parse.User).get(id, { useMasterKey: true });
  } catch (e) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'User not found.');
  }
}

// A conversation with emisor/receptor included (the app reads their names and pictures).
async function getConversation(id) {
  if (!id) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Conversation not found.');
  const query = new Parse.Query('Conversation');
  query.include('emisor');
  query.include('receptor');
  try {
    return await query.get(id, { useMasterKey: true });
  } catch (e) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Conversation not found.');
  }
}

function isParticipant(conv, userId) {
  return idOf(conv.get('emisor')) === userId || idOf(conv.get('receptor')) === userId;
}

function requireText(text) {
  if (typeof text !== 'string' || text.trim() === '') {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Please write something...');
  }
  return text;
}

// ---------------------------------------------------------------- notifications

// Alerts.sendPush: stores a notification for userId (shown in that user's Notifications list).
Parse.Cloud.define('sendNotification', async (request) => {
  await ensureSchema();
  const me = requireUser(request);
  const { userId, title, message, fromAccountType } = request.params;
  const to = await getUser(idOf(userId));
  const notification = new Parse.Object('Notifications');
  notification.set('to', to);
  notification.set('from', me);
  notification.set('fromAccountType', fromAccountType || me.get('type') || 'user');
  notification.set('title', title || 'Notification');
  notification.set('message', requireText(message));
  await notification.save(null, { useMasterKey: true });
  return notification;
});

// NotificationsFragment / NotificationAdapter: the current user's notifications, newest first, paged
// (page 0-based, missing means 0): { data, count, size }.
Parse.Cloud.define('getNotifications', async (request) => {
  await ensureSchema();
  const me = requireUser(request);
  const page = Math.max(0, parseInt(request.params.page, 10) || 0);
  const query = new Parse.Query('Notifications');
  query.equalTo('to', me);
  query.include('from');
  query.descending('createdAt');
  const count = await query.count({ useMasterKey: true });
  query.skip(page * PAGE_SIZE);
  query.limit(PAGE_SIZE);
  const data = await query.find({ useMasterKey: true });
  return { data, count, size: PAGE_SIZE };
});

// ---------------------------------------------------------------- conversations

function pairQuery(emisorId, emisorType, receptorId, receptorType) {
  const direct = new Parse.Query('Conversation');
  direct.equalTo('emisor', userPointer(emisorId));
  direct.equalTo('emisorType', emisorType);
  direct.equalTo('receptor', userPointer(receptorId));
  direct.equalTo('receptorType', receptorType);
  const reverse = new Parse.Query('Conversation');
  reverse.equalTo('emisor', userPointer(receptorId));
  reverse.equalTo('emisorType', receptorType);
  reverse.equalTo('receptor', userPointer(emisorId));
  reverse.equalTo('receptorType', emisorType);
  const query = Parse.Query.or(direct, reverse);
  query.include('emisor');
  query.include('receptor');
  return query;
}

function pairParams(request) {
  const me = requireUser(request);
  const p = request.params;
  const emisorId = idOf(p.emisorId) || me.id;
  const receptorId = idOf(p.receptorId);
  if (emisorId !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'You can only chat as yourself.');
  if (!receptorId) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'User not found.');
  if (receptorId === me.id) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'You cannot chat with yourself.');
  return {
    me,
    emisorId,
    emisorType: p.emisorType || me.get('type') || 'user',
    receptorId,
    receptorType: p.receptorType || 'user',
  };
}

// InboxFragment / RequestsFragment: the conversations of the current user in the given account type,
// most recently updated first, with emisor and receptor included.
Parse.Cloud.define('getConversationsNew', async (request) => {
  await ensureSchema();
  const me = requireUser(request);
  const accountType = request.params.accountType;
  const asEmisor = new Parse.Query('Conversation');
  asEmisor.equalTo('emisor', me);
  const asReceptor = new Parse.Query('Conversation');
  asReceptor.equalTo('receptor', me);
  if (accountType) {
    asEmisor.equalTo('emisorType', accountType);
    asReceptor.equalTo('receptorType', accountType);
  }
  const query = Parse.Query.or(asEmisor, asReceptor);
  query.include('emisor');
  query.include('receptor');
  query.descending('updatedAt');
  query.limit(1000);
  return query.find({ useMasterKey: true });
});

// MessageFragment: the conversation between the two profiles (either direction). With none yet it answers
// OBJECT_NOT_FOUND, which the chat logs and then creates the conversation on the first send: a null result
// would reach the Android SDK 1.17.3 as JSONObject.NULL and fail the chat's ParseObject callback.
Parse.Cloud.define('verifyConversation', async (request) => {
  await ensureSchema();
  const p = pairParams(request);
  const conv = await pairQuery(p.emisorId, p.emisorType, p.receptorId, p.receptorType).first({ useMasterKey: true });
  if (!conv) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No conversation yet.');
  return conv;
});

// MessageFragment's first message: a Pending conversation (a request to the receptor) with that message.
Parse.Cloud.define('createConversationNew', async (request) => {
  await ensureSchema();
  const p = pairParams(request);
  const text = requireText(request.params.mensaje);
  const receptor = await getUser(p.receptorId);
  let conv = await pairQuery(p.emisorId, p.emisorType, p.receptorId, p.receptorType).first({ useMasterKey: true });
  if (!conv) {
    conv = new Parse.Object('Conversation');
    conv.set('emisor', p.me);
    conv.set('emisorType', p.emisorType);
    conv.set('receptor', receptor);
    conv.set('receptorType', p.receptorType);
    conv.set('status', 'Pending');
    conv.set('usersInConv', receptor.id + '_' + p.me.id);
  }
  conv.set('lastMessage', text);
  await conv.save(null, { useMasterKey: true });

  const message = new Parse.Object('Mensajes');
  message.set('user', p.me);
  message.set('accountType', p.emisorType);
  message.set('text', text);
  message.set('conversation', conv);
  message.set('conversationId', conv.id);
  await message.save(null, { useMasterKey: true });

  return getConversation(conv.id);
});

// InboxAdapter / RequestsFragment: the receptor accepts ("Active") or declines ("Declined") a request.
Parse.Cloud.define('changeConversationStatus', async (request) => {
  await ensureSchema();
  const me = requireUser(request);
  const status = request.params.status;
  if (!STATUSES.includes(status)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Unknown status: ' + status);
  }
  const conv = await getConversation(idOf(request.params.conversationId));
  if (idOf(conv.get('receptor')) !== me.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the person asked can answer this request.');
  }
  conv.set('status', status);
  await conv.save(null, { useMasterKey: true });
  return getConversation(conv.id);
});

// MessageFragment: the conversation's messages, oldest first.
Parse.Cloud.define('getMessagesNew', async (request) => {
  await ensureSchema();
  const me = requireUser(request);
  const conv = await getConversation(idOf(request.params.conversationId));
  if (!isParticipant(conv, me.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'This conversation is not yours.');
  }
  const query = new Parse.Query('Mensajes');
  query.equalTo('conversation', conv);
  query.ascending('createdAt');
  query.limit(1000);
  return query.find({ useMasterKey: true });
});
