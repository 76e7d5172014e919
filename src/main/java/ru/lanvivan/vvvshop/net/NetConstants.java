package ru.lanvivan.vvvshop.net;

/**
 * Marker of the classes that talk to the shop's servers.
 */
public interface NetConstants {
}
