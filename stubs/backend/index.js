// Local Parse backend: stands in for the app's hosted Parse server.
// parse-server on the PostgreSQL cluster that start.sh runs, both on 127.0.0.1.
// The app reads the same application id, client key and URL from src/main/res/values/parse.xml.
const fs = require('fs');
const path = require('path');

const PARSE_PORT = 1337;
const POSTGRES_PORT = 54329;

// The files adapter and the server logs write under the working folder: keep them in data/.
const dataDir = path.join(__dirname, 'data');
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);
const { ParseServer } = require('parse-server');

const config = {
  databaseURI: 'postgres://postgres@127.0.0.1:' + POSTGRES_PORT + '/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  appId: 'local-app-id',
  clientKey: 'local-client-key',
  masterKey: 'local-master-key',
  serverURL: 'http://127.0.0.1:' + PARSE_PORT + '/parse',
  host: '127.0.0.1',
  port: PARSE_PORT,
  mountPath: '/parse',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  // The app looks users up by e-mail (log in with an e-mail, Google sign-in checks), as its
  // hosted server allowed: nothing on _User is protected from queries.
  protectedFields: { _User: { '*': [] } },
  protectedFieldsOwnerExempt: false,
  // The seed gives its rows fixed objectIds, so that loading it again updates them.
  allowCustomObjectId: true,
  // Files go to data/files/.
  filesAdapter: { module: '@parse/fs-files-adapter' },
  auth: {
    google: { module: path.join(__dirname, 'auth', 'google.js') },
  },
  // Password reset mails (requested by the log-in and account settings pages) go to the outbox
  // stand-in; the reset link points at this server.
  appName: 'the app',
  publicServerURL: 'http://127.0.0.1:' + PARSE_PORT + '/parse',
  emailAdapter: { module: path.join(__dirname, 'mail', 'outbox.js') },
};

ParseServer.startApp(config).then(() => {
  console.log('parse-server running on ' + config.serverURL);
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
