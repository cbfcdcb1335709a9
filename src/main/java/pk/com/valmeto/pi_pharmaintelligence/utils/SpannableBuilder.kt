/*
 * Mutable holder pairing an integer flags value, zero by default, with an untyped object.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

class SpannableBuilder {
    var flags : Int = 0
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var what: Any
}
