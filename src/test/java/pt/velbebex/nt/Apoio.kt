/*
 * Helpers for the Robolectric tests: they write the saved copy, open MainActivity and read its
 * status, rows and clicks. abrir and the tests call esperar before asserting, and SiteDeTeste runs
 * Site.java as its own JVM serving a temporary folder whose file servir swaps between requests.
 */
package pt.velbebex.nt

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** O texto de amostra do site (stubs/site), com outro "gerado". */
fun amostra(gerado: String) =
    File("stubs/site/www/NT/data/novo-testamento.json").readText().replace("2026-11-27", gerado)

/** A cópia guardada nos ficheiros da app. */
fun guardado() = File(RuntimeEnvironment.getApplication().filesDir, "novo-testamento.json")

/**
 * Status the tests expect with neither a saved copy nor a usable download.
 */
const val SEM_TEXTO = "Ainda não há texto neste telemóvel. Liga à internet e toca em Atualizar."

/** Abre a app como o lançador a abre e espera pelo seu trabalho de arranque. */
fun abrir(): MainActivity {
    val lancador = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return Robolectric.buildActivity(MainActivity::class.java, lancador).setup().get().also { it.esperar() }
}

/** Corre o trabalho de fundo da atividade (a sua fila) e o que ele manda à linha principal, até nada faltar. */
fun MainActivity.esperar() {
    // Reflection on the private field fila, so renaming it breaks every wait.
    val fila = MainActivity::class.java.getDeclaredField("fila")
        .apply { isAccessible = true }.get(this) as ExecutorService
    val principal = shadowOf(Looper.getMainLooper())
    while (true) {
        // Blocks, for at most 30 s, until an empty task queued after earlier work has run;
        // main-looper tasks may queue more work, so the loop repeats until the looper is idle.
        fila.submit {}.get(30, TimeUnit.SECONDS)
        if (principal.isIdle) return
        principal.idle()
    }
}

fun MainActivity.estado() = findViewById<TextView>(R.id.estado).text.toString()

fun MainActivity.linhas(): List<Any> {
    val adaptador = findViewById<ListView>(R.id.lista).adapter ?: return emptyList()
    return (0 until adaptador.count).map { adaptador.getItem(it) }
}

fun MainActivity.tocarNaLinha(posicao: Int) {
    // With a null view and id 0, only the position matters; 1 is Marcos in the book list.
    findViewById<ListView>(R.id.lista).performItemClick(null, posicao, 0)
}

/** O site de stubs/site, de pé durante um teste, a servir uma pasta do teste em 127.0.0.1:443. */
class SiteDeTeste : ExternalResource() {
    private val pasta = Files.createTempDirectory("site").toFile()
    private val ficheiro = File(pasta, "NT/data/novo-testamento.json")
    private lateinit var processo: Process

    /** Serve este corpo no endereço da app; null tira o ficheiro, e o site responde 404. */
    fun servir(corpo: String?) {
        ficheiro.parentFile.mkdirs()
        if (corpo == null) ficheiro.delete() else ficheiro.writeText(corpo)
    }

    override fun before() {
        // Uses the same JDK as the tests, running Site.java in source-file mode with stderr merged
        // into stdout.
        val java = File(System.getProperty("java.home"), "bin/java").path
        processo = ProcessBuilder(java, "stubs/site/Site.java", pasta.path).redirectErrorStream(true).start()
        // A primeira linha vem quando já escuta (ou é o erro que o impediu).
        println(processo.inputStream.bufferedReader().readLine())
    }

    override fun after() {
        processo.destroy()
        // Waiting for the exit frees port 443 before the next test starts a server.
        processo.waitFor()
        pasta.deleteRecursively()
    }
}
