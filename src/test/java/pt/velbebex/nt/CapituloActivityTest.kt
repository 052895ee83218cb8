/*
 * Checks CapituloActivity using only the copy written through guardado(): once reached through
 * MainActivity's clicks and the intent they start, once through a bare intent whose verses, note
 * links and note dialog are examined.
 */
package pt.velbebex.nt

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sem o site: a cópia guardada basta. */
@RunWith(RobolectricTestRunner::class)
class CapituloActivityTest {

    /**
     * Polls in real time, with 10 ms sleeps between main-looper runs, until the title is filled or
     * 30 s pass; on timeout it returns anyway and the assertions report the empty text.
     */
    private fun abrirCapitulo(pedido: Intent): CapituloActivity {
        val capitulo = Robolectric.buildActivity(CapituloActivity::class.java, pedido).setup().get()
        val titulo = capitulo.findViewById<TextView>(R.id.titulo_capitulo)
        val fim = System.currentTimeMillis() + 30000
        while (titulo.text.isEmpty() && System.currentTimeMillis() < fim) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return capitulo
    }

    private fun CapituloActivity.texto(id: Int) = findViewById<TextView>(id).text

    @Test
    fun tocarNumCapituloAbreOComOsSeusVersiculos() {
        guardado().writeText(amostra("G1"))
        val main = abrir()
        // Row 1 opens Marcos, then row 2 of its chapter list is chapter 3, hence "Marcos 3".
        main.tocarNaLinha(1)
        main.tocarNaLinha(2)
        // Robolectric only records the intent MainActivity started, so the activity is built here
        // from it.
        val capitulo = abrirCapitulo(shadowOf(main).nextStartedActivity)
        assertEquals("Marcos 3", capitulo.texto(R.id.titulo_capitulo).toString())
        assertEquals("1 Outra vez entrou na sinagoga.\n\n", capitulo.texto(R.id.corpo_capitulo).toString())
    }

    @Test
    fun soUmTrechoComNotaConhecidaAbreANota() {
        guardado().writeText(amostra("G1"))
        // With no extras, the assertions expect the first book's first chapter.
        val capitulo = abrirCapitulo(Intent(RuntimeEnvironment.getApplication(), CapituloActivity::class.java))
        val corpo = capitulo.texto(R.id.corpo_capitulo) as Spanned
        // As partes vêm juntas, e um versículo sem "partes" vem de "texto".
        assertEquals("1 Livro da geração de Jesus Cristo, filho de David, filho de Abraão.\n\n2 Abraão gerou a Isaac.\n\n",
            corpo.toString())
        // Only the one segment with a known note gets a link.
        val ligacoes = corpo.getSpans(0, corpo.length, ClickableSpan::class.java)
        assertEquals(listOf("Livro da geração"),
            ligacoes.map { corpo.subSequence(corpo.getSpanStart(it), corpo.getSpanEnd(it)).toString() })

        // Clicks the span directly, then runs the main looper so the dialog shows.
        ligacoes[0].onClick(capitulo.findViewById(R.id.corpo_capitulo))
        shadowOf(Looper.getMainLooper()).idle()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogo.isShowing)
        assertEquals("Nota", dialogo.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Genealogia: a lista dos antepassados.",
            dialogo.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
