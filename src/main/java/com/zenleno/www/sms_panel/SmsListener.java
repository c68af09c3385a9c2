package com.zenleno.www.sms_panel;

/**
 * Callback that receives the sender and text of one incoming message.
 */
interface SmsListener{
    public void messageReceived(String sender, String message);
}
