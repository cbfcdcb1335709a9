/*
 * Throwable subclass that carries only a caller-supplied message and attaches no cause.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils.locations

class ProviderError(message: String) : Throwable(message)
