// Stand-in Parse backend of the app, for development and tests (ParseServer 7.5.4 + PostgreSQL, on 127.0.0.1).
const path = require('path');
const http = require('http');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const HOST = '127.0.0.1';
const PORT = 1337;
const serverURL = `http://${HOST}:${PORT}/parse`;
const config = {
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
  appId: 'wellenor',
  clientKey: 'wellenor-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'wellenor-master',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL,
  publicServerURL: serverURL, // file URLs handed to the app
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  filesAdapter: new FSFilesAdapter(), // uploaded files under ./files (PostgreSQL has no GridFS)
  enforcePrivateUsers: false, // users' public fields are readable by other users, as the app's profile screens expect
  liveQuery: { classNames: ['Comments', 'Mensajes'] },
  encodeParseObjectInCloudFunction: true, // Pointer params reach cloud code as Parse.Object
  enableInsecureAuthAdapters: false,
};

async function main() {
  const api = new ParseServer(config);
  await api.start();
  const app = express();
  app.use('/parse', api.app);
  const httpServer = http.createServer(app);
  // LiveQuery shares the http server (attached before listening, so /health ok means LiveQuery is up too);
  // its websocket accepts any path, e.g. ws://127.0.0.1:1337/parse
  await ParseServer.createLiveQueryServer(httpServer, {
    appId: config.appId,
    masterKey: config.masterKey,
    serverURL,
    keyPairs: { clientKey: config.clientKey },
  });
  await new Promise((resolve) => httpServer.listen(PORT, HOST, resolve));
  console.log(`Parse server running at ${serverURL} (LiveQuery ws://${HOST}:${PORT}/parse)`);
}

main().catch((err) => {
  console.error(err);
  process.exit(1);
});
