package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Wallet {
    static void register(Backend b) {
    }
}
