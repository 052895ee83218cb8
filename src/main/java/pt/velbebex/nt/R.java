package pt.velbebex.nt;

public final class R {

  private R() {}

  public static final class drawable {

    private drawable() {}

    public static int ic_launcher = 2131165328;

    public static int ic_launcher_foreground = 2131165329;
  }

  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class color {

    private color() {}

    public static int fundo = 2131034205;

    public static int primaria = 2131034864;

    public static int tinta = 2131034885;
  }

  public static final class string {

    private string() {}

    public static int app_name = 2131689500;

    public static int atualizar = 2131689502;
  }

  public static final class style {

    private style() {}

    public static int Theme_NovoTestamento = 2131755636;
  }

  public static final class layout {

    private layout() {}

    public static int activity_capitulo = 2131427356;

    public static int activity_main = 2131427357;

    public static int item_linha = 2131427376;
  }

  public static final class id {

    private id() {}

    public static int atualizar = 2131230797;

    public static int corpo_capitulo = 2131230834;

    public static int estado = 2131230879;

    public static int lista = 2131230936;

    public static int titulo_capitulo = 2131231145;

    public static int versao = 2131231166;
  }
}
