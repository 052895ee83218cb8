/*
 * Drives MainActivity against a real HTTPS SiteDeTeste that the rule starts and stops around each
 * test, choosing with servir what it answers and with guardado() what copy is already saved. The
 * G1 or G2 marker from amostra shows which text the status reports and the file holds.
 */
package pt.velbebex.nt

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val site = SiteDeTeste()

    private val livros = listOf("Mt  Mateus", "Mc  Marcos")

    /**
     * The body is set before the click, so the request the click causes sees it; esperar then lets
     * the download finish before the status is read.
     */
    private fun MainActivity.atualizar(corpo: String?): String {
        site.servir(corpo)
        findViewById<Button>(R.id.atualizar).performClick()
        esperar()
        return estado()
    }

    /** Abre a app com uma cópia guardada igual à do site. */
    private fun abrirComCopia(): MainActivity {
        guardado().writeText(amostra("G1"))
        site.servir(amostra("G1"))
        return abrir()
    }

    @Test
    fun primeiroArranqueDescarregaGuardaEListaOsLivros() {
        site.servir(amostra("G1"))
        val main = abrir()
        assertEquals("Texto guardado neste telemóvel. Data do ficheiro: G1.\nO texto foi atualizado.", main.estado())
        assertEquals(livros, main.linhas())
        assertEquals(amostra("G1"), guardado().readText())
    }

    @Test
    fun semTextoNoSiteNemCopiaPedeInternet() {
        site.servir(null)
        val main = abrir()
        assertEquals(SEM_TEXTO, main.estado())
        assertEquals(emptyList<Any>(), main.linhas())
        // Uma resposta que não é JSON também não deixa cópia.
        assertEquals(SEM_TEXTO, main.atualizar("não é JSON"))
        assertFalse(guardado().exists())
    }

    @Test
    fun umFicheiroVazioOuCortadoNaoPrendeAAppEADescargaRepoeOTexto() {
        // An empty file and the first 99 characters of valid JSON must both be replaced by the
        // download.
        for (copia in listOf("", amostra("G1").take(99))) {
            guardado().writeText(copia)
            site.servir(amostra("G1"))
            val main = abrir()
            assertEquals("Texto guardado neste telemóvel. Data do ficheiro: G1.\nO texto foi atualizado.", main.estado())
            assertEquals(livros, main.linhas())
        }
    }

    @Test
    fun comCopiaMostraLogoEAAtualizacaoSilenciosaSoFalaSeHaTextoNovo() {
        // With the saved copy and the site both at G1 there is no update line; a G2 on the site
        // makes the next start download and say so.
        val igual = abrirComCopia()
        assertEquals("Texto guardado neste telemóvel. Data do ficheiro: G1.", igual.estado())
        assertEquals(livros, igual.linhas())

        site.servir(amostra("G2"))
        assertEquals("Texto guardado neste telemóvel. Data do ficheiro: G2.\nO texto foi atualizado.", abrir().estado())
    }

    @Test
    fun atualizarDizOQueAconteceuSemMudarDeNivelNemPerderACopia() {
        val main = abrirComCopia()
        main.tocarNaLinha(1)
        // The first status line keeps the open book; the test expects a 404 to report a failed
        // update and a non-JSON body to report no network.
        assertEquals("Marcos\nO texto já está atualizado.", main.atualizar(amostra("G1")))
        assertEquals("Marcos\nNão foi possível atualizar. O texto guardado mantém-se.", main.atualizar(null))
        assertEquals("Marcos\nSem rede. O texto guardado mantém-se.", main.atualizar("não é JSON"))
        // Failures keep both the chapter list and the saved G1.
        assertEquals(listOf("Capítulo 1", "Capítulo 2", "Capítulo 3"), main.linhas())
        assertEquals(amostra("G1"), guardado().readText())
    }

    @Test
    fun voltarDesceAosLivrosEDepoisFecha() {
        val main = abrirComCopia()
        main.tocarNaLinha(1)
        assertEquals("Marcos", main.estado())
        assertEquals(listOf("Capítulo 1", "Capítulo 2", "Capítulo 3"), main.linhas())

        // The first back returns from chapters to books; only the second finishes.
        main.onBackPressed()
        assertEquals(livros, main.linhas())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mostraAVersao() {
        // No text is served, so the version label is checked without a download.
        site.servir(null)
        assertEquals("Versão 27.11.2026", abrir().findViewById<TextView>(R.id.versao).text.toString())
    }
}
