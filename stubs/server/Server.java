// Server.java - substituto (stand-in) do servidor PHP da aplicação, em https://pool-server.example/,
// usado pelos testes e pelo comando de arranque. Os dados são carregados de dados.txt no arranque;
// as atualizações ficam apenas em memória. Só JDK 17 (com.sun.net.httpserver.HttpsServer).
// Uso: java Server.java <porta> <keystore.p12> <password> <pasta>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Collator;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Server {
    static final Object LOCK = new Object();
    static final Map<String, List<Map<String, String>>> tabelas = new LinkedHashMap<>();
    static final Collator COLLATOR = Collator.getInstance(new Locale("pt", "PT"));
    static final String[] CAMPOS_TORNEIO = {"codigo", "nome", "gestor", "conta_gestor", "data_ini", "data_fim",
            "modalidade", "inscricoes_fechadas", "refresh_time"};
    static final String[] CAMPOS_UTILIZADOR = {"id", "name", "username", "link", "locale", "gender", "id_list"};
    static Path pasta;

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Uso: java Server.java <porta> <keystore.p12> <password> <pasta>");
            System.exit(1);
        }
        int porta = Integer.parseInt(args[0]);
        pasta = Paths.get(args[3]).toAbsolutePath().normalize();
        carregar(pasta.resolve("dados.txt"));
        char[] pw = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer srv = HttpsServer.create(new InetSocketAddress(porta), 0);
        srv.setHttpsConfigurator(new HttpsConfigurator(ssl));
        srv.createContext("/", Server::tratar);
        srv.setExecutor(Executors.newFixedThreadPool(8));
        srv.start();
        System.out.println("Servidor a escutar em https://0.0.0.0:" + porta + "/ (pasta " + pasta + ")");
    }

    // ---------- dados ----------
    // Formato: linhas "# ..." são comentários; "[tabela]" inicia uma secção; a 1.ª linha seguinte é o
    // cabeçalho (nomes das colunas separados por TAB); as restantes são linhas separadas por TAB.
    static void carregar(Path ficheiro) throws IOException {
        String tabela = null;
        String[] cabecalho = null;
        for (String linha : Files.readAllLines(ficheiro, StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) continue;
            if (linha.startsWith("[") && linha.trim().endsWith("]")) {
                tabela = linha.trim().substring(1, linha.trim().length() - 1).trim();
                cabecalho = null;
                t(tabela);
            } else if (tabela != null && cabecalho == null) {
                cabecalho = linha.split("\t", -1);
            } else if (tabela != null) {
                String[] v = linha.split("\t", -1);
                Map<String, String> reg = new LinkedHashMap<>();
                for (int i = 0; i < cabecalho.length; i++) reg.put(cabecalho[i].trim(), i < v.length ? v[i].trim() : "");
                t(tabela).add(reg);
            }
        }
        t("utilizadores");
        tabelas.forEach((k, v) -> System.out.println("  " + k + ": " + v.size() + " registos"));
    }

    static List<Map<String, String>> t(String nome) {
        return tabelas.computeIfAbsent(nome, k -> new ArrayList<>());
    }

    static Map<String, String> achar(String tabela, String campo, String valor) {
        for (Map<String, String> r : t(tabela)) if (r.getOrDefault(campo, "").equals(valor)) return r;
        return null;
    }

    static String v(Map<String, String> r, String campo) {
        return r == null ? "" : r.getOrDefault(campo, "");
    }

    static int n(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static void incrementar(Map<String, String> r, String campo) {
        r.put(campo, String.valueOf(n(v(r, campo)) + 1));
    }

    static Map<String, Object> sel(Map<String, String> r, String... campos) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : campos) m.put(c, v(r, c));
        return m;
    }

    static Map<String, Object> res(boolean ok, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", ok ? 1 : 0);
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------- HTTP ----------
    static void tratar(HttpExchange ex) throws IOException {
        try {
            String caminho = ex.getRequestURI().getRawPath();
            if (caminho.startsWith("/images/")) { imagem(ex, caminho); return; }
            Map<String, String> p = parametros(ex);
            Map<String, Object> r;
            synchronized (LOCK) { r = responder(caminho, p); }
            enviarJson(ex, r == null ? 404 : 200, r == null ? res(false) : r);
        } catch (Exception e) {
            e.printStackTrace();
            enviarJson(ex, 500, res(false));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parametros(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodificar(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            decodificar(corpo, StandardCharsets.ISO_8859_1, p);
        }
        return p;
    }

    static void decodificar(String s, Charset cs, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), val = i < 0 ? "" : par.substring(i + 1);
            try {
                p.put(URLDecoder.decode(k, cs), URLDecoder.decode(val, cs));
            } catch (IllegalArgumentException e) {
                p.put(k, val);
            }
        }
    }

    static void enviarJson(HttpExchange ex, int codigo, Object o) throws IOException {
        StringBuilder sb = new StringBuilder();
        json(sb, o);
        byte[] b = sb.toString().getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
        ex.sendResponseHeaders(codigo, b.length);
        ex.getResponseBody().write(b);
    }

    static void imagem(HttpExchange ex, String raw) throws IOException {
        String c;
        try { c = URLDecoder.decode(raw, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { c = ""; }
        boolean permitido = (c.startsWith("/images/casas/") || c.startsWith("/images/jogadores/")
                || c.startsWith("/images/flags/"));
        Path f = permitido ? pasta.resolve(c.substring(1)).normalize() : null;
        if (f == null || !f.startsWith(pasta.resolve("images")) || !Files.isRegularFile(f)) {
            enviarJson(ex, 404, res(false));
            return;
        }
        String nome = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String tipo = nome.endsWith(".png") ? "image/png"
                : nome.endsWith(".jpg") || nome.endsWith(".jpeg") ? "image/jpeg"
                : nome.endsWith(".ico") ? "image/x-icon" : "application/octet-stream";
        byte[] b = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    // JSON só em ASCII: todo o carácter fora de 0x20..0x7E sai escapado (barra, u, 4 dígitos hex).
    static void json(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean primeiro = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!primeiro) sb.append(',');
                primeiro = false;
                texto(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                json(sb, l.get(i));
            }
            sb.append(']');
        } else if (o instanceof Number) {
            sb.append(o);
        } else {
            texto(sb, o == null ? "" : o.toString());
        }
    }

    static void texto(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20 || c > 0x7E) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    // ---------- pedidos ----------
    static Map<String, Object> responder(String caminho, Map<String, String> p) {
        String torneioCod = p.getOrDefault("torneio", "");
        Map<String, String> torneio = achar("torneios", "codigo", torneioCod);
        switch (caminho) {
            case "/": return res(true);
            case "/adr_verifica_gestor.php": {
                String email = p.getOrDefault("email", ""), id = p.getOrDefault("id", "");
                boolean ok = !email.isEmpty() && !id.isEmpty() && t("gestores").stream()
                        .anyMatch(g -> v(g, "email").equalsIgnoreCase(email) && v(g, "id").equals(id));
                return res(ok);
            }
            case "/adr_get_torneios_gestor.php": {
                String id = p.getOrDefault("id", "");
                return listaTorneios(x -> !id.isEmpty() && v(x, "gestor").equals(id));
            }
            case "/adr_atualiza_utilizador.php": {
                String id = p.getOrDefault("id", "");
                if (id.isEmpty()) return res(false);
                Map<String, String> u = achar("utilizadores", "id", id);
                if (u == null) t("utilizadores").add(u = new LinkedHashMap<>());
                for (String c : CAMPOS_UTILIZADOR) if (c.equals("id") || p.containsKey(c)) u.put(c, p.getOrDefault(c, ""));
                System.out.println("utilizador atualizado: " + u);
                return res(true);
            }
            case "/adr_get_torneios.php": {
                String hoje = LocalDate.now().toString();
                switch (p.getOrDefault("torneios", "")) {
                    case "ON": return listaTorneios(x -> v(x, "data_ini").compareTo(hoje) <= 0 && v(x, "data_fim").compareTo(hoje) >= 0);
                    case "NEXT": return listaTorneios(x -> v(x, "data_ini").compareTo(hoje) > 0);
                    case "OLD": return listaTorneios(x -> v(x, "data_fim").compareTo(hoje) < 0);
                    default: return res(false, "torneios", List.of());
                }
            }
            case "/adr_get_torneio_info.php": {
                if (torneio == null) return res(false, "torneio", List.of());
                Map<String, Object> info = sel(torneio, "local", "data_ini", "data_fim", "jogadores", "modalidade",
                        "euros", "inscricao", "taxa_jogo", "nome", "obs");
                info.put("nome", nomeGestor(torneio));
                return res(true, "torneio", List.of(info));
            }
            case "/adr_get_torneio_quadros.php": {
                List<Object> l = t("quadros").stream().filter(q -> v(q, "torneio").equals(torneioCod) && torneio != null)
                        .map(q -> sel(q, "codigo", "nome", "jogadores", "ko", "apura", "race_to", "race_to_final"))
                        .collect(Collectors.toList());
                return res(!l.isEmpty(), "quadros", l);
            }
            case "/adr_get_torneio_convites.php": return convites(torneio);
            case "/adr_get_torneio_boas_vindas.php": return boasVindas(torneio);
            case "/adr_atualiza_sms_enviado_boasvindas.php": {
                Map<String, String> i = achar("inscricoes", "codigo", p.getOrDefault("inscricao", ""));
                if (i == null || v(i, "codigo").isEmpty()) return res(false);
                incrementar(i, "sms_enviados");
                return res(true);
            }
            case "/adr_get_torneio_proximos_jogos.php": return proximosJogos(torneio);
            case "/adr_atualiza_sms_enviado_jogos.php": {
                Map<String, String> j = jogo(p.getOrDefault("quadro", ""), p.getOrDefault("jogo", ""));
                String jogador = p.getOrDefault("jogador", "");
                if (j == null || !(jogador.equals("1") || jogador.equals("2"))) return res(false);
                incrementar(j, "sms_enviados" + jogador);
                return res(true);
            }
            case "/adr_atualiza_chamadas_voz_jogos.php": {
                boolean algum = false;
                for (String s : p.getOrDefault("jogos", "").split(",")) {
                    int i = s.trim().lastIndexOf('_');
                    Map<String, String> j = i < 0 ? null : jogo(s.trim().substring(0, i), s.trim().substring(i + 1));
                    if (j != null) { j.put("texto_voz_transmitidas", "1"); algum = true; }
                }
                return res(algum);
            }
            default: return null;
        }
    }

    static Map<String, Object> listaTorneios(Predicate<Map<String, String>> filtro) {
        List<Object> l = t("torneios").stream().filter(filtro)
                .sorted(Comparator.comparing((Map<String, String> x) -> v(x, "data_ini")).thenComparing(x -> n(v(x, "codigo"))))
                .map(x -> sel(x, CAMPOS_TORNEIO)).collect(Collectors.toList());
        return res(!l.isEmpty(), "torneios", l);
    }

    static String nomeGestor(Map<String, String> torneio) {
        String g = v(torneio, "gestor");
        return g.isEmpty() ? "" : v(achar("gestores", "id", g), "nome");
    }

    static Map<String, String> jogo(String quadro, String jogo) {
        if (quadro.isEmpty() || jogo.isEmpty()) return null;
        for (Map<String, String> j : t("jogos"))
            if (v(j, "cod_quadro").equals(quadro) && v(j, "jogo").equals(jogo)) return j;
        return null;
    }

    static Map<String, Object> convites(Map<String, String> torneio) {
        if (torneio == null) return res(false, "convites", List.of());
        String cod = v(torneio, "codigo"), gestor = v(torneio, "gestor"), nomeGestor = nomeGestor(torneio);
        String msg = "Convite: " + v(torneio, "nome") + " em " + v(torneio, "local") + ", de " + v(torneio, "data_ini")
                + " a " + v(torneio, "data_fim") + ". Inscrição: " + v(torneio, "inscricao") + " " + v(torneio, "euros") + ". "
                + (nomeGestor.isEmpty() ? "Inscreva-se já." : "Inscreva-se com " + nomeGestor + ".");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, String> j : t("jogadores")) {
            String id = v(j, "id");
            // an SMS invitation needs a phone number
            if (v(j, "telemovel").isEmpty() || t("inscricoes").stream().anyMatch(i -> v(i, "torneio").equals(cod) && v(i, "jogador").equals(id))) continue;
            long meus = gestor.isEmpty() ? 0 : t("inscricoes").stream().filter(i -> v(i, "jogador").equals(id)
                    && !v(i, "torneio").equals(cod)
                    && v(achar("torneios", "codigo", v(i, "torneio")), "gestor").equals(gestor)).count();
            Map<String, Object> c = sel(j, "nome", "genero", "id_facebook", "telemovel");
            c.put("meus_torneios", String.valueOf(meus));
            c.put("mensagem", msg);
            l.add(c);
        }
        l.sort(Comparator.comparing((Map<String, Object> c) -> -n((String) c.get("meus_torneios")))
                .thenComparing(c -> (String) c.get("nome"), COLLATOR));
        return res(!l.isEmpty(), "convites", l);
    }

    static Map<String, Object> boasVindas(Map<String, String> torneio) {
        if (torneio == null) return res(false, "inscricoes", List.of());
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, String> i : t("inscricoes")) {
            if (!v(i, "torneio").equals(v(torneio, "codigo"))) continue;
            Map<String, String> j = achar("jogadores", "id", v(i, "jogador"));
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("torneio", v(torneio, "nome"));
            b.put("local", v(torneio, "local"));
            b.put("jogador", v(j, "nome"));
            b.put("genero", v(j, "genero"));
            b.put("id_facebook", v(j, "id_facebook"));
            b.put("telemovel", v(j, "telemovel"));
            b.put("sms_enviados", v(i, "sms_enviados"));
            b.put("mensagem", "Bem-vindo(a) ao " + v(torneio, "nome") + ", " + v(j, "nome") + "! Local: "
                    + v(torneio, "local") + ", início a " + v(torneio, "data_ini") + ". "
                    + (v(torneio, "obs").isEmpty() ? "" : v(torneio, "obs") + " ") + "Boa sorte!");
            b.put("inscricao", v(i, "codigo"));
            l.add(b);
        }
        l.sort(Comparator.comparing(b -> (String) b.get("jogador"), COLLATOR));
        return res(!l.isEmpty(), "inscricoes", l);
    }

    static Map<String, Object> proximosJogos(Map<String, String> torneio) {
        if (torneio == null) return res(false, "texto_voz", 0, "jogos", List.of());
        Map<String, Map<String, String>> quadros = new HashMap<>();
        for (Map<String, String> q : t("quadros"))
            if (v(q, "torneio").equals(v(torneio, "codigo"))) quadros.put(v(q, "codigo"), q);
        List<Map<String, String>> sel = t("jogos").stream()
                .filter(j -> quadros.containsKey(v(j, "cod_quadro")) && !v(j, "jogador1").isEmpty() && !v(j, "jogador2").isEmpty()
                        && (v(j, "estado").equals("0") || v(j, "estado").equals("1")))
                .sorted(Comparator.comparing((Map<String, String> j) -> n(v(j, "estado")))
                        .thenComparing(j -> n(v(j, "cod_quadro"))).thenComparing(j -> n(v(j, "jogo"))))
                .collect(Collectors.toList());
        List<Object> l = new ArrayList<>();
        for (Map<String, String> j : sel) {
            Map<String, String> q = quadros.get(v(j, "cod_quadro"));
            Map<String, String> j1 = achar("jogadores", "id", v(j, "jogador1")), j2 = achar("jogadores", "id", v(j, "jogador2"));
            String n1 = v(j1, "nome"), n2 = v(j2, "nome");
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("quadro", v(q, "nome"));
            g.put("cod_quadro", v(j, "cod_quadro"));
            g.put("ronda", v(j, "ronda"));
            g.put("jogo", v(j, "jogo"));
            g.put("id_fb1", v(j1, "id_facebook"));
            g.put("id_fb2", v(j2, "id_facebook"));
            g.put("jogador1", n1);
            g.put("jogador2", n2);
            for (String c : new String[]{"dia", "hora", "mesa", "race_to", "estado"}) g.put(c, v(j, c));
            g.put("sms_enviados", String.valueOf(n(v(j, "sms_enviados1")) + n(v(j, "sms_enviados2"))));
            g.put("sms_enviados1", v(j, "sms_enviados1"));
            g.put("sms_enviados2", v(j, "sms_enviados2"));
            g.put("telemovel1", v(j1, "telemovel"));
            g.put("telemovel2", v(j2, "telemovel"));
            g.put("mensagem", "Próximo jogo: " + n1 + " vs " + n2 + " - " + v(q, "nome") + ", " + v(j, "ronda") + ", jogo "
                    + v(j, "jogo") + ", mesa " + v(j, "mesa") + ", " + v(j, "dia") + " " + v(j, "hora") + ". Race to " + v(j, "race_to") + ".");
            g.put("texto_voz_msg_inicio", "Atenção, chamada de jogos do " + v(torneio, "nome") + ".");
            g.put("texto_voz_msg_jogo", "Jogo " + v(j, "jogo") + ", mesa " + v(j, "mesa") + ": " + n1 + " contra " + n2 + ".");
            g.put("texto_voz_msg_fim", "Dirijam-se às mesas indicadas. Obrigado.");
            g.put("texto_voz_transmitidas", v(j, "texto_voz_transmitidas").equals("1") ? "1" : "0");
            l.add(g);
        }
        return res(!l.isEmpty(), "texto_voz", n(v(torneio, "texto_voz")) == 1 ? 1 : 0, "jogos", l);
    }
}
