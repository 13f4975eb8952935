// Stand-in for the IM SDK (io.rong): a push notification handed to a PushMessageReceiver.
package io.rong.push.notification;

public class PushNotificationMessage {
}
