package pt.velbebex.nt

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * O arranque da app (README): abre MainActivity como o lançador a abre, com Robolectric por
 * anfitrião, espera pelo trabalho de arranque e imprime o que o ecrã mostra. Os testes não o correm.
 */
@RunWith(RobolectricTestRunner::class)
class Arranque {

    @Test
    fun abrir() {
        val lancador = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val app = Robolectric.buildActivity(MainActivity::class.java, lancador).setup().get()
        app.esperar()
        println(app.findViewById<TextView>(R.id.estado).text)
        val linhas = app.findViewById<ListView>(R.id.lista).adapter
        for (i in 0 until (linhas?.count ?: 0)) println(linhas.getItem(i))
        println(app.findViewById<TextView>(R.id.versao).text)
    }
}
