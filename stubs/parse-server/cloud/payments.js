// Cloud functions for cards, payments and subscriptions: the billing stand-in (no card service is reached).
//
// Cards: the app's Stripe stand-in checks a card and makes a token whose id names the card:
// tok_<brand, lower case, spaces as '-'>_<last4>_<24 letters/digits>. createStripeUser reads the brand and last 4
// digits from it, keeps them as a StripeCard row that only its owner can read, and gives the user a
// `stripeCustomer` object ({id, email}) that the app reads; getStripeUserCards lists {id, brand, last4}.
//
// Billing: charge and createSubscription answer unpaid, a Parse error 141 "Your card was declined.", unless the
// payer has a BillingMode row {user: <pointer>, paid: true}. Only the master key can write (or read) that class,
// so nothing but test code sets it: no setting, start file or app path does.
const { requireUser } = require('./common.js');
const crypto = require('crypto');

const BRANDS = { visa: 'Visa', mastercard: 'MasterCard', 'american-express': 'American Express', discover: 'Discover' };
const TOKEN = /^tok_([a-z-]+)_(\d{4})_[A-Za-z0-9]{24}$/;
const DECLINED = 'Your card was declined.';

const newId = (prefix) => prefix + crypto.randomBytes(12).toString('hex');
const invalid = (message) => new Parse.Error(Parse.Error.VALIDATION_ERROR, message);

// The card rows, the records of charges and subscriptions, and the switch to paid are written by the master key only.
for (const className of ['StripeCard', 'Charge', 'Subscription', 'BillingMode']) {
  Parse.Cloud.beforeSave(className, (request) => {
    if (!request.master) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Permission denied.');
  });
}

function ownedBy(user) {
  const acl = new Parse.ACL();
  acl.setReadAccess(user, true);
  return acl;
}

async function customerOf(user) {
  await user.fetch({ useMasterKey: true });
  const customer = user.get('stripeCustomer');
  return customer && customer.id ? customer : null;
}

function cardsOf(user) {
  return new Parse.Query('StripeCard').equalTo('user', user).ascending('createdAt').find({ useMasterKey: true });
}

const summary = (card) => ({ id: card.get('cardId'), object: 'card', brand: card.get('brand'), last4: card.get('last4') });

async function isPaid(user) {
  const mode = await new Parse.Query('BillingMode').equalTo('user', user).equalTo('paid', true).first({ useMasterKey: true });
  return Boolean(mode);
}

// params: email, cardToken. Keeps the card for the user, making the user's customer on the first card.
Parse.Cloud.define('createStripeUser', async (request) => {
  const user = requireUser(request);
  const token = String(request.params.cardToken || '');
  const match = TOKEN.exec(token);
  if (!match || !BRANDS[match[1]]) throw invalid('Invalid card token.');
  if (await new Parse.Query('StripeCard').equalTo('token', token).first({ useMasterKey: true })) {
    throw invalid('This card token was already used.');
  }
  let customer = await customerOf(user);
  if (!customer) {
    customer = { id: newId('cus_'), email: request.params.email || null };
    user.set('stripeCustomer', customer);
    await user.save(null, { useMasterKey: true });
  }
  const card = new Parse.Object('StripeCard');
  card.set({ user, customerId: customer.id, token, cardId: newId('card_'), brand: BRANDS[match[1]], last4: match[2] });
  card.setACL(ownedBy(user));
  await card.save(null, { useMasterKey: true });
  return { id: customer.id, email: customer.email, cards: (await cardsOf(user)).map(summary) };
});

// The user's cards, oldest first: [{id, object, brand, last4}].
Parse.Cloud.define('getStripeUserCards', async (request) => {
  const user = requireUser(request);
  return (await cardsOf(user)).map(summary);
});

// params: customerId, cardId, description, currency, amount, stripeFee, ta2nationFee, subtotal (what is charged:
// amount + both fees), userConnectId (the payee's connected account), requestId.
Parse.Cloud.define('charge', async (request) => {
  const user = requireUser(request);
  const p = request.params;
  const customer = await customerOf(user);
  if (!customer || customer.id !== p.customerId) throw invalid('No such customer.');
  if (!(await cardsOf(user)).some((card) => card.get('cardId') === p.cardId)) throw invalid('No such card.');
  const amount = Number(p.amount);
  const stripeFee = Number(p.stripeFee);
  const appFee = Number(p.ta2nationFee);
  const total = Number(p.subtotal);
  if (!(amount > 0) || !(stripeFee >= 0) || !(appFee >= 0) || !(Math.abs(total - (amount + stripeFee + appFee)) <= 0.02)) {
    throw invalid('Invalid amount.');
  }
  if (!p.userConnectId) throw invalid('No account to pay.');
  if (!p.requestId) throw invalid('No request to pay.');
  if (!(await isPaid(user))) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, DECLINED);
  const charge = new Parse.Object('Charge');
  charge.set({
    user, chargeId: newId('ch_'), customerId: customer.id, cardId: p.cardId, currency: p.currency || 'usd',
    amount, stripeFee, appFee, total, destination: p.userConnectId, requestId: p.requestId,
    description: p.description || null, status: 'succeeded',
  });
  charge.setACL(ownedBy(user));
  await charge.save(null, { useMasterKey: true });
  return { id: charge.get('chargeId'), object: 'charge', status: 'succeeded', paid: true, amount: total, currency: charge.get('currency') };
});

// params: type ("artist" or "convention"). Needs a card on file.
Parse.Cloud.define('createSubscription', async (request) => {
  const user = requireUser(request);
  const type = request.params.type;
  if (type !== 'artist' && type !== 'convention') throw invalid('Unknown subscription type.');
  const customer = await customerOf(user);
  if (!customer || !(await cardsOf(user)).length) throw invalid('Add a card first.');
  if (!(await isPaid(user))) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, DECLINED);
  const subscription = new Parse.Object('Subscription');
  subscription.set({ user, subscriptionId: newId('sub_'), customerId: customer.id, type, status: 'active' });
  subscription.setACL(ownedBy(user));
  await subscription.save(null, { useMasterKey: true });
  return { id: subscription.get('subscriptionId'), object: 'subscription', status: 'active', type, customer: customer.id };
});
