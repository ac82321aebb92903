/*
 * An unchecked exception whose message ErrorHandler shows as user-facing text.
 */
package com.norvano.czyp.error

class MyException : RuntimeException {

    constructor()

    constructor(message: String) : super(message)
}
