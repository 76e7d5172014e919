/*
 * Stand-in for Alba's AlbaTemporaryError (ru.rficb.alba), which no registry serves. Plain stand-in.
 */
package ru.rficb.alba;

public class AlbaTemporaryError extends Exception {
}
