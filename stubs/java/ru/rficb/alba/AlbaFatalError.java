/*
 * Stand-in for Alba's AlbaFatalError (ru.rficb.alba), which no registry serves. Plain stand-in.
 */
package ru.rficb.alba;

public class AlbaFatalError extends Exception {
}
