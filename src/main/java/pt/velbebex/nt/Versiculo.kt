package pt.velbebex.nt

/** Um versículo: o seu número e as partes do seu texto. */
class Versiculo(
    val numero: Int,
    val partes: List<Parte>
)
