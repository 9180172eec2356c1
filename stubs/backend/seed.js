// Loads seed.json into the local Parse backend with the master key.
// seed.json: {"ClassName": [row, ...]}; each row has a fixed objectId and the other fields in
// Parse's REST JSON form (pointers, dates, ... as {"__type": ...}). A row that exists is
// updated, a missing one is created, so loading again duplicates nothing.
const fs = require('fs');
const path = require('path');

const SERVER_URL = 'http://127.0.0.1:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': 'local-app-id',
  'X-Parse-Master-Key': 'local-master-key',
  'Content-Type': 'application/json',
};

async function call(method, url, body) {
  const res = await fetch(SERVER_URL + url, { method, headers: HEADERS, body: body && JSON.stringify(body) });
  return { ok: res.ok, json: await res.json() };
}

async function seedClass(className, rows) {
  const url = '/classes/' + encodeURIComponent(className);
  const where = JSON.stringify({ objectId: { $in: rows.map((row) => row.objectId) } });
  const found = await call('GET', url + '?limit=10000&keys=objectId&where=' + encodeURIComponent(where));
  if (!found.ok) throw new Error(className + ': ' + JSON.stringify(found.json));
  const existing = new Set(found.json.results.map((row) => row.objectId));
  const counts = { created: 0, updated: 0 };
  for (const row of rows) {
    const { objectId, ...fields } = row;
    const done = existing.has(objectId)
      ? await call('PUT', url + '/' + encodeURIComponent(objectId), fields)
      : await call('POST', url, row);
    if (!done.ok) throw new Error(className + '/' + objectId + ': ' + JSON.stringify(done.json));
    counts[existing.has(objectId) ? 'updated' : 'created']++;
  }
  return counts;
}

// Fields added to a class's schema when it lacks them. On PostgreSQL a query on a column that no
// row has set yet matches nothing (even "not true"), and a missing number sorts first in a
// descending order, where the app expects it last (as 0).
const DEFAULTS = {
  Discovery: { cptPlaylistIn: { type: 'Number', defaultValue: 0 } },
  PromotionDeals: { isAccepted: { type: 'Boolean' }, isDone: { type: 'Boolean' }, isDeclined: { type: 'Boolean' } },
  DistributionWithdrawHistory: { cancelled: { type: 'Boolean' }, completed: { type: 'Boolean' } },
  PromotionWithdrawHistory: { cancelled: { type: 'Boolean' }, completed: { type: 'Boolean' } },
};

async function seedDefaults(className, fields) {
  const schema = await call('GET', '/schemas/' + className);
  const known = schema.ok ? schema.json.fields : null;
  const missing = Object.fromEntries(Object.entries(fields).filter(([name]) => !known || !known[name]));
  if (Object.keys(missing).length === 0) return;
  const done = await call(known ? 'PUT' : 'POST', '/schemas/' + className, { className, fields: missing });
  if (!done.ok) throw new Error(className + ' schema: ' + JSON.stringify(done.json));
}

async function main() {
  for (const className of Object.keys(DEFAULTS)) {
    await seedDefaults(className, DEFAULTS[className]);
  }
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  for (const className of Object.keys(seed)) {
    const counts = await seedClass(className, seed[className]);
    console.log('seed ' + className + ': ' + counts.created + ' created, ' + counts.updated + ' updated');
  }
}

main().catch((e) => {
  console.error(e.message);
  process.exit(1);
});
