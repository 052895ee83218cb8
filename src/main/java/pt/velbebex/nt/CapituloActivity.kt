/*
 * Shows one chapter of the stored text. onCreate takes the book and chapter indices from the LIVRO
 * and CAPITULO extras and reads the stored copy through Acervo.ler on a one-off background thread.
 * On that thread montar builds the styled body, and then title and body are posted to the UI
 * thread. montar writes each verse as its number followed by its parts. Parts whose note key is
 * found in the notes map become tappable and open the note in a dialog.
 */
package pt.velbebex.nt

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.Executors

/** Mostra um capítulo por inteiro. Os trechos com nota abrem a nota ao toque. */
class CapituloActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capitulo)

        val titulo = findViewById<TextView>(R.id.titulo_capitulo)
        val corpo = findViewById<TextView>(R.id.corpo_capitulo)
        // Without this movement method the ClickableSpans set in montar would not react to taps.
        corpo.movementMethod = LinkMovementMethod.getInstance()

        val idxLivro = intent.getIntExtra(LIVRO, 0)
        val idxCap = intent.getIntExtra(CAPITULO, 0)

        val fila = Executors.newSingleThreadExecutor()
        fila.execute {
            // With no readable copy, or with either index out of range, the task just returns, and
            // the title and body are left unset.
            val texto = Acervo.ler(this) ?: return@execute
            val livro = texto.livros.getOrNull(idxLivro) ?: return@execute
            val cap = livro.capitulos.getOrNull(idxCap) ?: return@execute
            val montado = montar(texto, cap)
            runOnUiThread {
                titulo.text = "${livro.nome} ${cap.numero}"
                corpo.text = montado
            }
        }
        // The one task still runs; then the thread ends.
        fila.shutdown()
    }

    private fun montar(texto: TextoNt, cap: Capitulo): SpannableStringBuilder {
        val montado = SpannableStringBuilder()
        for (v in cap.versiculos) {
            montado.append("${v.numero} ")
            for (parte in v.partes) {
                // The span starts here, so it covers only this part's text and not the verse
                // number.
                val inicio = montado.length
                montado.append(parte.texto)
                val nota = parte.nota ?: continue
                // A part whose key is absent from notas stays plain, unstyled text.
                val textoNota = texto.notas[nota] ?: continue
                montado.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AlertDialog.Builder(this@CapituloActivity)
                            .setTitle("Nota")
                            .setMessage(textoNota)
                            .setPositiveButton("Fechar", null)
                            .show()
                    }
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = true
                        ds.color = Color.parseColor("#6e3b5a")
                    }
                }, inicio, montado.length, 0)
            }
            // Verses are separated by a blank line, and the last verse also ends with one.
            montado.append("\n\n")
        }
        return montado
    }

    companion object {
        const val LIVRO = "livro"
        const val CAPITULO = "capitulo"
    }
}
