// Cloud code: only the functions the app calls.

// Stands in for sending a push through OneSignal (MyOneSignal.callCloudCode). The push service
// can't be had here: the request is checked and written to the server log, nothing is delivered.
Parse.Cloud.define('pushCloudCodeOneSignal', (request) => {
  const alert = request.params.alert;
  const appid = request.params.appid;
  if (typeof alert !== 'string' || alert === '' || typeof appid !== 'string' || appid === '') {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'alert and appid are required');
  }
  request.log.info('pushCloudCodeOneSignal appid=' + appid + ' alert=' + alert);
  return 'push logged, not delivered: ' + alert;
});
