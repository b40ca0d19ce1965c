package com.example.lbquitsmoke.net.msg.user;

/**
 * Reply of the registration: the same user data as a login reply.
 */
public class RegistMsgS2C extends LoginMsgS2C {
}
