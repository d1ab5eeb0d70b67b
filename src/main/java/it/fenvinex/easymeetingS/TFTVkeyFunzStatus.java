/*
 * Six states a key can take, from null to not visible.
 */
package it.fenvinex.easymeetingS;

enum TFTVkeyFunzStatus{
    KeyNULL,
    KeyDisabled,
    KeyReady,
    KeyBusy,
    KeyActive,
    KeyNotVisible
}
