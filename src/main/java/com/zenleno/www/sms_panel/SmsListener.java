package com.zenleno.www.sms_panel;

/**
 * Callback that receives the text and sender of one incoming message.
 */
interface SmsListener{
    public void messageReceived(String message, String sender);
}
