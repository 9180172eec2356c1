// Stands in for Google's id-token check (parse-server's "google" auth adapter, which asks
// Google's servers). Google sign-in is absent here: a run answers the app's sign-in with a
// test account whose id token is TOKEN_PREFIX + the account id. authData is
// {id, id_token}, as GoogleConnectAPI builds it; any other token is refused.
const TOKEN_PREFIX = 'test-token-';

function validateAuthData(authData) {
  if (authData && typeof authData.id === 'string' && authData.id !== '' &&
      authData.id_token === TOKEN_PREFIX + authData.id) {
    return Promise.resolve();
  }
  return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Google auth is invalid for this user.'));
}

function validateAppId() {
  return Promise.resolve();
}

module.exports = { validateAuthData, validateAppId };
