package draberio.avm_staff

import standin.Start

/** Plays the input lines in a fresh stand-in game (README's start) and returns everything it printed. */
internal fun play(vararg lines: String): String = Start.run(lines.toList())

/** The text printed after the input line [line], up to the next input line. */
internal fun String.after(line: String) = substringAfter("> $line\n").substringBefore("\n> ")

/** What each `print` showed, in order. */
internal fun String.prints() = split("> print\n").drop(1).map { it.substringBefore("\n> ") }
