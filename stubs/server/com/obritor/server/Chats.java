package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Chats {
    static void register(Backend b) {
    }
}
