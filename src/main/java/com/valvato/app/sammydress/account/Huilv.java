/*
 * Declares the Huilv class, which has no fields or methods.
 */
package com.valvato.app.sammydress.account;

public class Huilv {
}
