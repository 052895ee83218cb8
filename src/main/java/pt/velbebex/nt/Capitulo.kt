package pt.velbebex.nt

/** Um capítulo, com os seus versículos por ordem. */
class Capitulo(
    val numero: Int,
    val versiculos: List<Versiculo>
)
