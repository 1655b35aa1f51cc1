package net.evnedex.core;

public final class R {
    private R() {}
}
