package pt.velbebex.nt

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Lista os livros e deixa escolher o capítulo. */
class MainActivity : AppCompatActivity() {

    private var texto: TextoNt? = null
    /**
     * A single thread runs reads and updates in submission order. The startup read therefore
     * finishes before the silent update begins. Once idle for a second the thread ends, so an
     * activity that is gone leaves none behind; the next task starts a new one.
     */
    private val fila = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        .apply { allowCoreThreadTimeOut(true) }
    private var livroAberto = -1 // -1 = a mostrar a lista de livros

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val estado = findViewById<TextView>(R.id.estado)
        val lista = findViewById<ListView>(R.id.lista)
        val botao = findViewById<Button>(R.id.atualizar)
        findViewById<TextView>(R.id.versao).text = "Versão ${BuildConfig.VERSION_NAME}"

        lista.setOnItemClickListener { _, _, posicao, _ ->
            if (texto == null) return@setOnItemClickListener
            // The first level picks a book. The second passes both list positions to
            // CapituloActivity.
            if (livroAberto < 0) {
                livroAberto = posicao
                mostrarCapitulos(lista, estado)
            } else {
                val i = Intent(this, CapituloActivity::class.java)
                i.putExtra(CapituloActivity.LIVRO, livroAberto)
                i.putExtra(CapituloActivity.CAPITULO, posicao)
                startActivity(i)
            }
        }

        botao.setOnClickListener { pedirAtualizacao(estado, lista, false) }

        // O botão físico de voltar desce um nível: de capítulos para a lista de livros.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (livroAberto >= 0) {
                    livroAberto = -1
                    mostrarLivros(lista, estado)
                } else {
                    // The callback is disabled before re-dispatching, so the default back handling
                    // runs instead of this callback again.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        // Se já há cópia, lê já e depois vê se há atualização. Senão, descarrega agora.
        if (Acervo.temCopia(this)) {
            fila.execute {
                val lido = Acervo.ler(this)
                runOnUiThread {
                    texto = lido
                    mostrarLivros(lista, estado)
                    // The silent check is queued after the list is shown, so its message can only
                    // be appended to an existing status.
                    pedirAtualizacao(estado, lista, silencioso = true)
                }
            }
        } else {
            estado.text = "Ainda não há texto neste telemóvel. Liga à internet e toca em Atualizar."
            pedirAtualizacao(estado, lista, false)
        }
    }

    private fun pedirAtualizacao(estado: TextView, lista: ListView, silencioso: Boolean) {
        if (!silencioso) estado.text = "A procurar o texto no site…"
        fila.execute {
            val mensagem = try {
                Acervo.atualizar(this)
            } catch (e: Exception) {
                // Any exception from atualizar, whether network or JSON, ends here. The message
                // depends only on whether a copy exists.
                if (Acervo.temCopia(this))
                    "Sem rede. O texto guardado mantém-se."
                else
                    "Ainda não há texto neste telemóvel. Liga à internet e toca em Atualizar."
            }
            // The file is reread whatever the outcome, so the list always reflects what is on
            // disk.
            val lido = if (Acervo.temCopia(this)) Acervo.ler(this) else null
            runOnUiThread {
                texto = lido
                if (lido == null) {
                    estado.text = mensagem
                    // With no copy there is nothing to list, and the message replaces the status.
                    lista.adapter = null
                } else {
                    // Redrawing keeps the current level. Both mostrar functions reset estado.text,
                    // so mensagem is appended after them.
                    if (livroAberto >= 0) mostrarCapitulos(lista, estado) else mostrarLivros(lista, estado)
                    // uma atualização silenciosa que não trouxe texto novo não mostra mensagem
                    if (silencioso && !mensagem.startsWith("O texto foi")) return@runOnUiThread
                    estado.append("\n" + mensagem)
                }
            }
        }
    }

    private fun mostrarLivros(lista: ListView, estado: TextView) {
        val t = texto ?: return
        estado.text = "Texto guardado neste telemóvel. Data do ficheiro: ${t.gerado}."
        lista.adapter = ArrayAdapter(this, R.layout.item_linha, android.R.id.text1,
            t.livros.map { "${it.abrev}  ${it.nome}" })
    }

    /** Põe a listagem dos capítulos do livro aberto. */
    private fun mostrarCapitulos(lista: ListView, estado: TextView) {
        val t = texto ?: return
        val livro = t.livros.getOrNull(livroAberto) ?: return
        estado.text = livro.nome
        lista.adapter = ArrayAdapter(this, R.layout.item_linha, android.R.id.text1,
            livro.capitulos.map { "Capítulo ${it.numero}" })
    }
}
