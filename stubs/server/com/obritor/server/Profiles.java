package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Profiles {
    static void register(Backend b) {
    }
}
