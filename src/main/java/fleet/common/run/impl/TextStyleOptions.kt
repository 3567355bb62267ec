/*
 * Packs seven terminal text style flags into one Int bit mask held in an inline value class. The
 * with properties set a bit using or, the without properties clear it using and with the inverted
 * mask, and the Boolean properties test it; each change returns a new value, so an instance never
 * changes. The bits are bold 1, italic 2, blink 4, dim 8, inverse 16, underline 32 and hidden 64.
 */
package fleet.common.run.impl

@JvmInline
value class TextStyleOptions(val options: Int) {
  inline val withBold: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b1)
    }

  inline val withItalic: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b10)
    }

  inline val withBlink: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b100)
    }

  inline val withDim: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b1000)
    }

  inline val withInverse: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b10000)
    }

  inline val withUnderline: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b100000)
    }

  inline val withHidden: TextStyleOptions
    get() {
      return TextStyleOptions(options or 0b1000000)
    }

  /**
   * Clearing with the inverted bit keeps all other flags: 0b101 and 0b1.inv() gives 0b100, so
   * blink stays on.
   */
  inline val withoutBold: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b1.inv())
    }

  inline val withoutItalic: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b10.inv())
    }

  inline val withoutBlink: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b100.inv())
    }

  inline val withoutDim: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b1000.inv())
    }

  inline val withoutInverse: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b10000.inv())
    }

  inline val withoutUnderline: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b100000.inv())
    }

  inline val withoutHidden: TextStyleOptions
    get() {
      return TextStyleOptions(options and 0b1000000.inv())
    }

  /**
   * Greater than zero works as the test because each mask is one low bit, so the and yields either
   * that bit or zero.
   */
  inline val bold: Boolean
    get() {
      return (options and 0b1) > 0
    }

  inline val italic: Boolean
    get() {
      return (options and 0b10) > 0
    }

  inline val blink: Boolean
    get() {
      return (options and 0b100) > 0
    }

  inline val dim: Boolean
    get() {
      return (options and 0b1000) > 0
    }

  inline val inverse: Boolean
    get() {
      return (options and 0b10000) > 0
    }

  inline val underline: Boolean
    get() {
      return (options and 0b100000) > 0
    }

  inline val hidden: Boolean
    get() {
      return (options and 0b1000000) > 0
    }

  companion object {
    /**
     * No flags set.
     */
    val Empty = TextStyleOptions(0)
  }
}
