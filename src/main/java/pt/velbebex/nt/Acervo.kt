package pt.velbebex.nt

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * A cópia do Novo Testamento que vive neste telemóvel.
 *
 * O telemóvel descarrega o ficheiro e abre-o a partir do armazenamento interno.
 */
object Acervo {

    const val ENDERECO =
        "https://leitor-nt.example/NT/data/novo-testamento.json"

    private fun ficheiro(context: Context) = File(context.filesDir, "novo-testamento.json")

    /**
     * An empty file counts as no copy, so callers fall back to the first-run path.
     */
    fun temCopia(context: Context): Boolean = ficheiro(context).let { it.isFile && it.length() > 0 }

    /** Lê o texto guardado, ou devolve null se ainda não houver cópia. */
    fun ler(context: Context): TextoNt? {
        val f = ficheiro(context)
        // Returns null when the file is absent, and when it is empty or malformed: lerJson throws
        // then, and such a file counts as no copy until an update replaces it.
        if (!f.isFile) return null
        return try { lerJson(f.readText(Charsets.UTF_8)) } catch (e: JSONException) { null }
    }

    /** Bloqueante: faz chamada de rede, chamar num executor. */
    fun atualizar(context: Context): String {
        val f = ficheiro(context)
        val ligacao = URL(ENDERECO).openConnection() as HttpURLConnection
        ligacao.connectTimeout = 20000
        ligacao.readTimeout = 60000
        ligacao.instanceFollowRedirects = true
        return try {
            val codigo = ligacao.responseCode
            // On a non-2xx status the stored file is left untouched, and only a message comes
            // back.
            if (codigo !in 200..299) {
                if (temCopia(context)) "Não foi possível atualizar. O texto guardado mantém-se."
                else "Ainda não há texto neste telemóvel. Liga à internet e toca em Atualizar."
            } else {
                val bruto = ligacao.inputStream.bufferedReader().use { it.readText() }
                // The body is parsed before anything is written. A body that is not a JSON object
                // throws here and never replaces the stored copy.
                val novaData = JSONObject(bruto).optString("gerado")
                val atualData = if (temCopia(context))
                    try { JSONObject(f.readText(Charsets.UTF_8)).optString("gerado") } catch (e: JSONException) { "" }
                else ""
                // The write is skipped only when both "gerado" stamps are equal and non-empty, so a
                // malformed stored file is rewritten. Example: "x" against "x" skips, but "" against
                // "" rewrites.
                if (novaData.isNotEmpty() && novaData == atualData) {
                    "O texto já está atualizado."
                } else {
                    f.writeText(bruto, Charsets.UTF_8)
                    "O texto foi atualizado."
                }
            }
        } finally {
            // This also runs when reading or parsing throws. The exception still propagates to the
            // caller.
            ligacao.disconnect()
        }
    }

    // ——— Leitura do pacote em JSON ——————————————————————————————————

    private fun lerJson(bruto: String): TextoNt {
        val raiz = JSONObject(bruto)

        val notasJson = raiz.optJSONObject("notas")
        // LinkedHashMap keeps the note keys in file order.
        val notas = LinkedHashMap<String, String>()
        if (notasJson != null) {
            val chaves = notasJson.keys()
            while (chaves.hasNext()) {
                val chave = chaves.next()
                notas[chave] = notasJson.optString(chave)
            }
        }

        // The arrays "livros", "capitulos" and "versiculos" are required, because getJSONArray
        // throws. Other fields fall back to "" or 0.
        val livrosJson = raiz.getJSONArray("livros")
        val livros = ArrayList<Livro>(livrosJson.length())
        for (i in 0 until livrosJson.length()) {
            val l = livrosJson.getJSONObject(i)
            val capsJson = l.getJSONArray("capitulos")
            val capitulos = ArrayList<Capitulo>(capsJson.length())
            for (j in 0 until capsJson.length()) {
                val c = capsJson.getJSONObject(j)
                val versJson = c.getJSONArray("versiculos")
                val versiculos = ArrayList<Versiculo>(versJson.length())
                for (k in 0 until versJson.length()) {
                    val v = versJson.getJSONObject(k)
                    val partesJson = v.optJSONArray("partes")
                    val partes = ArrayList<Parte>()
                    if (partesJson != null) {
                        for (p in 0 until partesJson.length()) {
                            val o = partesJson.getJSONObject(p)
                            // An "n" key holding "" is treated as no note.
                            val nota = if (o.has("n")) o.optString("n") else null
                            partes.add(Parte(o.optString("t"), nota?.takeIf { it.isNotEmpty() }))
                        }
                    } else {
                        // A verse without "partes" becomes a single unnoted part built from
                        // "texto".
                        partes.add(Parte(v.optString("texto"), null))
                    }
                    versiculos.add(Versiculo(v.optInt("numero"), partes))
                }
                capitulos.add(Capitulo(c.optInt("numero"), versiculos))
            }
            livros.add(Livro(l.optString("id"), l.optString("abrev"),
                l.optString("nome"), capitulos))
        }

        return TextoNt(raiz.optString("gerado"), notas, livros)
    }
}
