// Helpers the cloud files share.

function requireUser(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'You must be logged in.');
  return request.user;
}

function userPointer(id) {
  return Parse.User.createWithoutData(id);
}

// The PostgreSQL adapter fails a query on a column its class does not have yet (a class made by an early save
// with other fields), so each file declares the columns it queries once, before its first query.
// columns: { className: { field: type, or [type, targetClass] for a pointer } }.
async function declareColumns(className, fields) {
  const schema = new Parse.Schema(className);
  const existing = await schema.get().then((s) => s.fields, () => null);
  let missing = 0;
  for (const [name, kind] of Object.entries(fields)) {
    if (existing && existing[name]) continue;
    const [type, targetClass] = Array.isArray(kind) ? kind : [kind];
    schema.addField(name, type, targetClass ? { targetClass } : undefined);
    missing++;
  }
  if (!missing) return;
  if (existing) await schema.update();
  else await schema.save();
}

function schemaOnce(columns) {
  let ready = null;
  return () => {
    if (!ready) {
      ready = (async () => {
        for (const [className, fields] of Object.entries(columns)) await declareColumns(className, fields);
      })().catch((e) => {
        ready = null;
        throw e;
      });
    }
    return ready;
  };
}

module.exports = { requireUser, userPointer, schemaOnce };
