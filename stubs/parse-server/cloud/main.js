// Cloud code of the stand-in Parse server: one file per area of the app, each adding its
// Parse.Cloud.define(name, async (request) => ...) functions.
require('./feed.js');
require('./social.js');
require('./inbox.js');
require('./conventions.js');
require('./appointments.js');
require('./payments.js');
