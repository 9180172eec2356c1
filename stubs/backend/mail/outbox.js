// Stands in for the mail service of the app's hosted Parse server (parse-server's emailAdapter),
// which sends the password reset links that the app requests. No mail can go out from here:
// each mail parse-server hands over is kept as one JSON line in data/outbox.log.
const fs = require('fs');
const path = require('path');

const OUTBOX = path.join(__dirname, '..', 'data', 'outbox.log');

module.exports = () => ({
  sendMail(mail) {
    fs.appendFileSync(OUTBOX, JSON.stringify({ to: mail.to, subject: mail.subject, text: mail.text }) + '\n');
    return Promise.resolve();
  },
});
