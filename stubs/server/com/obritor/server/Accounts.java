package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Accounts {
    static void register(Backend b) {
    }
}
