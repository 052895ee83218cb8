package pt.velbebex.nt

/** Um livro da Bíblia, com os seus capítulos por ordem. */
class Livro(
    val id: String,
    val abrev: String,
    val nome: String,
    val capitulos: List<Capitulo>
)
