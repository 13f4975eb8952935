package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Feeds {
    static void register(Backend b) {
    }
}
