package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Search {
    static void register(Backend b) {
    }
}
