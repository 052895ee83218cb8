package pt.velbebex.nt

/** Tudo o que vem num ficheiro do acervo, já lido. */
class TextoNt(
    val gerado: String,
    val notas: Map<String, String>,
    val livros: List<Livro>
)
