/*
 * Prints the status, the list rows and the version label after startup, for a person to read; it
 * asserts nothing.
 */
package pt.velbebex.nt

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * O arranque da app (README): abre MainActivity como o lançador a abre, com Robolectric por
 * anfitrião, espera pelo trabalho de arranque e imprime o que o ecrã mostra. Os testes não o correm.
 */
@RunWith(RobolectricTestRunner::class)
class Arranque {

    @Test
    fun arrancar() {
        val app = abrir()
        println(app.estado())
        app.linhas().forEach(::println)
        println(app.findViewById<TextView>(R.id.versao).text)
    }
}
