package pt.velbebex.nt

/**
 * Um bocado do texto de um versículo, com a chave da nota que lhe
 * corresponde, se houver.
 */
class Parte(
    val texto: String,
    val nota: String?
)
