// LibraryServer: a stand-in for the library's catalogue web service, which can't be had here.
// It serves the web service as the app speaks to it, under /library/, from the data in stubs/library.xml
// and the files in stubs/files/, on the JDK alone. Start it from the project root:
//     java stubs/LibraryServer.java [port]      (default 8080; 0 picks a free port)
// It prints "localhost:PORT/library", the address to give the app. Changes (orders, passwords)
// are kept in memory for the run only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LibraryServer {
    static Document data;
    static Element root;
    static int port;
    static final List<Element> docs = new ArrayList<>();
    static final Map<String, Element> docById = new HashMap<>(), topicById = new HashMap<>(), readers = new HashMap<>();
    static Map<String, String> languages, docTypes, disciplines, places;
    // Row fields of the reader card: element name in the answer, attribute in the data
    static final Map<String, String[]> ROW_FIELDS = Map.of(
            "given", new String[]{"ItemNo", "item", "Qty", "qty", "GetDate", "get", "MustReturnDate", "must", "ReturnDate", "returned"},
            "order", new String[]{"PlaceDate", "date", "DeliverPlace", "place", "OrderStatus", "status"},
            "refuse", new String[]{"PlaceDate", "date", "RefuseDate", "refdate", "RefuseText", "text", "DeliverPlace", "place"});

    public static void main(String[] args) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/library.xml"));
        root = data.getDocumentElement();
        for (Element d : children(root, "doc")) {
            docs.add(d);
            docById.put(d.getAttribute("id"), d);
        }
        for (Element r : children(root, "reader")) readers.put(r.getAttribute("cipher"), r);
        var topics = root.getElementsByTagName("topic");
        for (int i = 0; i < topics.getLength(); i++) {
            Element t = (Element) topics.item(i);
            topicById.put(t.getAttribute("id"), t);
        }
        languages = list("languages");
        docTypes = list("doctypes");
        disciplines = list("disciplines");
        places = list("places");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/library/", LibraryServer::handle);  // default executor: one thread, no races
        server.start();
        port = server.getAddress().getPort();
        System.out.println("localhost:" + port + "/library");
        System.out.flush();
    }

    // ---- data helpers ----

    static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && e.getTagName().equals(tag)) list.add(e);
        return list;
    }

    static Map<String, String> list(String tag) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Element e : children(root, tag))
            for (Element item : children(e, "item")) map.put(item.getAttribute("id"), item.getTextContent().trim());
        return map;
    }

    static String a(Element e, String attr) {
        return e == null ? "" : e.getAttribute(attr);
    }

    static String annotation(Element d) {
        return d.getTextContent().trim();
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // <tag>text</tag>, the text escaped
    static String el(String tag, Object text) {
        return "<" + tag + ">" + esc(String.valueOf(text)) + "</" + tag + ">";
    }

    static Element reader(Map<String, String> p, String passwordKey) {
        Element r = readers.get(p.getOrDefault("cipher", ""));
        return r != null && r.getAttribute("password").equals(p.get(passwordKey)) ? r : null;
    }

    // A document's short card (HTML): <b>Author</b> Title. – Place: Publisher, Year.
    static String card(Element d) {
        if (d == null) return "";
        String author = a(d, "author");
        return (author.isEmpty() ? "" : "<b>" + esc(author) + "</b> ") + esc(a(d, "title")) + ". \u2013 "
                + esc(a(d, "place")) + ": " + esc(a(d, "publisher")) + ", " + a(d, "year") + ".";
    }

    static String url(Element d, String host) {
        return a(d, "file").isEmpty() ? "" : "http://" + host + "/library/File?doc_id=" + a(d, "id");
    }

    static boolean canRequest(Element d) {
        return num(a(d, "givable"), 0) > 0;
    }

    static String response(boolean ok, String message) {
        return "<Response><Success>" + (ok ? 1 : 0) + "</Success>" + (ok ? "" : el("Message", message)) + "</Response>";
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String xml;
            try {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
                String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "localhost:" + port);
                xml = switch (ex.getRequestURI().getPath().substring("/library/".length())) {
                    case "DocSearchForm" -> searchForm();
                    case "DocSearchResult" -> searchResult(p, host);
                    case "DocDescription" -> description(p, host);
                    case "TopicTree" -> "<TopicTree>" + topics(children(root, "topics").get(0)) + "</TopicTree>";
                    case "LoginService" -> login(p);
                    case "DocRequestForm" -> requestForm(p);
                    case "DocRequestResult" -> requestResult(p);
                    case "PersonalFormular" -> formular(p);
                    case "File" -> sendFile(ex, p) ? null : "";
                    default -> "";
                };
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/xml; charset=UTF-8", xml("<Error><Message>" + esc(String.valueOf(e)) + "</Message></Error>"));
                return;
            }
            if (xml == null) return;  // a file was sent
            if (xml.isEmpty()) send(ex, 404, "text/xml; charset=UTF-8", xml("<Error><Message>Not found</Message></Error>"));
            else send(ex, 200, "text/xml; charset=UTF-8", xml(xml));
        }
    }

    static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // Form / query parameters, URL-decoded as UTF-8; later ones win
    static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static boolean sendFile(HttpExchange ex, Map<String, String> p) throws IOException {
        Element d = docById.get(p.getOrDefault("doc_id", ""));
        if (d == null || a(d, "file").isEmpty()) return false;
        String name = a(d, "file");
        byte[] body = Files.readAllBytes(Path.of("stubs", "files", name));
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(ex, 200, (name.endsWith(".html") ? "text/html" : "text/plain") + "; charset=UTF-8", body);
        return true;
    }

    // ---- the services ----

    static final String[] FILTERS = {"Author", "Title", "Topic", "Language", "DocumentType", "PublicationYear",
            "PublicationPlace", "Publisher", "UDC", "ISBN", "Cipher", "Annotation", "HasFile", "Discipline"};

    static String searchForm() {
        StringBuilder sb = new StringBuilder("<DocSearchForm><FilterList>");
        for (String f : FILTERS) sb.append(el("Filter", f));
        sb.append("</FilterList>");
        listXml(sb, "LanguageList", "Language", languages);
        listXml(sb, "DocTypeList", "DocType", docTypes);
        listXml(sb, "DisciplineList", "Discipline", disciplines);
        return sb.append("</DocSearchForm>").toString();
    }

    static void listXml(StringBuilder sb, String listTag, String tag, Map<String, String> values) {
        sb.append('<').append(listTag).append('>');
        values.forEach((id, name) -> sb.append('<').append(tag).append(" id=\"").append(esc(id)).append("\">")
                .append(esc(name)).append("</").append(tag).append('>'));
        sb.append("</").append(listTag).append('>');
    }

    static String topics(Element parent) {
        StringBuilder sb = new StringBuilder();
        for (Element t : children(parent, "topic"))
            sb.append("<Topic id=\"").append(esc(a(t, "id"))).append("\" name=\"").append(esc(a(t, "name"))).append("\">")
                    .append(topics(t)).append("</Topic>");
        return sb.toString();
    }

    static List<String> words(String s) {
        return Arrays.stream(s.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
    }

    // Text condition: ...Begins / begins, ...ContainsWords / contains (whole words), else containsText
    static boolean textMatch(String cond, String field, String text) {
        String f = field.toLowerCase(), t = text.trim().toLowerCase();
        if (cond.toLowerCase().endsWith("begins")) return f.startsWith(t);
        if (cond.equals("contains") || cond.equals("authorContainsWords")) return words(f).containsAll(words(t));
        return f.contains(t);
    }

    static String condTitle(String cond) {
        if (cond.toLowerCase().endsWith("begins")) return "begins with";
        return cond.equals("contains") || cond.equals("authorContainsWords") ? "contains words" : "contains text";
    }

    static boolean set(Map<String, String> p, String key) {
        return !p.getOrDefault(key, "").isBlank();
    }

    static void textCond(Map<String, String> p, List<Element> found, List<String> conds, String key, String condKey, String attr, String title) {
        if (!set(p, key)) return;
        String cond = p.getOrDefault(condKey, ""), text = p.get(key);
        found.removeIf(d -> !textMatch(cond, a(d, attr), text));
        conds.add(title + " " + condTitle(cond) + ": " + text.trim());
    }

    static void substringCond(Map<String, String> p, List<Element> found, List<String> conds, String key, Function<Element, String> field, String title) {
        if (!set(p, key)) return;
        String text = p.get(key);
        found.removeIf(d -> !field.apply(d).toLowerCase().contains(text.trim().toLowerCase()));
        conds.add(title + " contains: " + text.trim());
    }

    static void listCond(Map<String, String> p, List<Element> found, List<String> conds, String key, String attr, String title, Map<String, String> names) {
        String id = p.getOrDefault(key, "0").trim();
        if (id.isEmpty() || id.equals("0")) return;
        found.removeIf(d -> !a(d, attr).equals(id));
        conds.add(title + ": " + names.getOrDefault(id, id));
    }

    static boolean inTopic(String topic, String id, boolean tree) {
        for (Element t = topicById.get(topic); t != null; t = tree && t.getParentNode() instanceof Element e && e.getTagName().equals("topic") ? e : null)
            if (a(t, "id").equals(id)) return true;
        return false;
    }

    static Comparator<Element> by(Function<Element, String> key) {
        return Comparator.comparing(key.andThen(String::toLowerCase));
    }

    static String searchResult(Map<String, String> p, String host) {
        List<Element> found = new ArrayList<>(docs);
        List<String> conds = new ArrayList<>();
        textCond(p, found, conds, "author", "author_cond", "author", "Author");
        textCond(p, found, conds, "name_value", "name_cond", "title", "Title");
        if (set(p, "topic_path") && !p.get("topic_path").trim().equals("0")) {
            String id = p.get("topic_path").trim();
            boolean tree = !"topic".equals(p.get("topic_cond"));
            found.removeIf(d -> !inTopic(a(d, "topic"), id, tree));
            conds.add("Topic: " + (topicById.containsKey(id) ? a(topicById.get(id), "name") : id) + (tree ? " (with subtopics)" : ""));
        }
        listCond(p, found, conds, "language", "lang", "Language", languages);
        listCond(p, found, conds, "doc_type", "type", "Document type", docTypes);
        listCond(p, found, conds, "discipline", "disc", "Discipline", disciplines);
        int from = num(p.getOrDefault("year_from", ""), Integer.MIN_VALUE), to = num(p.getOrDefault("year_to", ""), Integer.MAX_VALUE);
        if (from != Integer.MIN_VALUE) conds.add("Year from: " + from);
        if (to != Integer.MAX_VALUE) conds.add("Year to: " + to);
        found.removeIf(d -> num(a(d, "year"), 0) < from || num(a(d, "year"), 0) > to);
        substringCond(p, found, conds, "public_place", d -> a(d, "place"), "Publication place");
        substringCond(p, found, conds, "publisher", d -> a(d, "publisher"), "Publisher");
        substringCond(p, found, conds, "udc", d -> a(d, "udc"), "UDC");
        substringCond(p, found, conds, "isbn", d -> a(d, "isbn"), "ISBN");
        substringCond(p, found, conds, "cipher", d -> a(d, "cipher"), "Cipher");
        substringCond(p, found, conds, "annotation", LibraryServer::annotation, "Annotation");
        if ("on".equals(p.get("has_file"))) {
            found.removeIf(d -> a(d, "file").isEmpty());
            conds.add("Has a file");
        }

        Comparator<Element> order = null;
        for (int i = 1; i <= 3; i++) {
            Comparator<Element> c = switch (p.getOrDefault("sorting" + i, "none")) {
                case "author" -> by(d -> a(d, "author"));
                case "name" -> by(d -> a(d, "title"));
                case "doc_type" -> by(d -> docTypes.getOrDefault(a(d, "type"), ""));
                case "publ_year" -> Comparator.comparingInt((Element d) -> num(a(d, "year"), 0));
                default -> null;
            };
            if (c == null) continue;
            if ("desc".equals(p.get("sorting_direction" + i))) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) found.sort(order);  // List.sort is stable

        int size = Math.max(1, num(p.getOrDefault("page_size", ""), 10)), total = found.size();
        int pages = Math.max(1, (total + size - 1) / size);
        int page = Math.min(Math.max(1, num(p.getOrDefault("page_number", ""), 1)), pages);
        int first = total == 0 ? 0 : (page - 1) * size + 1, last = Math.min(page * size, total);

        StringBuilder sb = new StringBuilder("<DocSearchResult><CoditionDescription>");
        for (String c : conds) sb.append(el("Item", esc(c)));  // Items are HTML
        sb.append("</CoditionDescription>").append(el("FirstDocOrder", first)).append(el("LastDocOrder", last))
                .append(el("TotalDocCount", total)).append(el("Page", page)).append("<DocumentList>");
        for (Element d : found.subList(Math.max(0, first - 1), last))
            sb.append("<Document id=\"").append(a(d, "id")).append("\">").append(el("Card", card(d)))
                    .append(el("ItemCount", num(a(d, "copies"), 0))).append(el("GivableCount", num(a(d, "givable"), 0)))
                    .append(el("URL", url(d, host))).append(el("CanRequest", canRequest(d))).append("</Document>");
        return sb.append("</DocumentList></DocSearchResult>").toString();
    }

    static String description(Map<String, String> p, String host) {
        String id = p.getOrDefault("doc_id", "").trim();
        Element d = docById.get(id);
        if (d == null) return "<Error><Message>No such document: " + esc(id) + "</Message></Error>";
        String[] rows = {"Author", a(d, "author"), "Title", a(d, "title"), "Topic", a(topicById.get(a(d, "topic")), "name"),
                "Language", languages.getOrDefault(a(d, "lang"), ""), "Document type", docTypes.getOrDefault(a(d, "type"), ""),
                "Discipline", disciplines.getOrDefault(a(d, "disc"), ""), "Year", a(d, "year"),
                "Publication place", a(d, "place"), "Publisher", a(d, "publisher"), "UDC", a(d, "udc"),
                "ISBN", a(d, "isbn"), "Cipher", a(d, "cipher"), "Annotation", annotation(d),
                "Copies", a(d, "copies"), "Available copies", a(d, "givable")};
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < rows.length; i += 2)
            if (!rows[i + 1].isEmpty()) html.append("<b>").append(rows[i]).append(":</b> ").append(esc(rows[i + 1])).append("<br>");
        StringBuilder sb = new StringBuilder("<Document id=\"" + id + "\">").append(el("HtmlDescription", html))
                .append(el("CanRequest", canRequest(d))).append(el("URL", url(d, host)));
        Element parent = docById.get(a(d, "parent"));
        if (parent != null) sb.append("<Parent id=\"").append(a(parent, "id")).append("\">").append(esc(card(parent))).append("</Parent>");
        for (Element c : docs)
            if (a(c, "parent").equals(id)) sb.append("<Child id=\"").append(a(c, "id")).append("\">").append(esc(card(c))).append("</Child>");
        return sb.append("</Document>").toString();
    }

    static String login(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (!action.equals("chkpwd") && !action.equals("updpwd")) return response(false, "Unknown action: " + action);
        Element r = reader(p, "password");
        if (r == null) return response(false, action.equals("updpwd") ? "Wrong reader or old password" : "Wrong reader or password");
        if (action.equals("updpwd")) {
            String newPassword = p.getOrDefault("newpwd", "");
            if (newPassword.isEmpty()) return response(false, "The new password is empty");
            r.setAttribute("password", newPassword);
        }
        return response(true, null);
    }

    static String requestForm(Map<String, String> p) {
        Element d = docById.get(p.getOrDefault("doc_id", "").trim());
        StringBuilder sb = new StringBuilder("<DocRequestForm>");
        if (reader(p, "pin") != null && d != null)
            sb.append("<Document>").append(el("Author", a(d, "author"))).append(el("Name", a(d, "title"))).append("</Document>");
        listXml(sb, "ServicePlaceList", "ServicePlace", places);
        return sb.append("</DocRequestForm>").toString();
    }

    static String requestResult(Map<String, String> p) {
        Element r = reader(p, "pin"), d = docById.get(p.getOrDefault("doc_id", "").trim());
        String place = places.get(p.getOrDefault("deliver_place", "").trim());
        if (r == null) return response(false, "Wrong reader or password");
        if (d == null) return response(false, "No such document");
        if (place == null) return response(false, "No such service place");
        if (!canRequest(d)) return response(false, "No free copy of this document");
        d.setAttribute("givable", String.valueOf(num(a(d, "givable"), 0) - 1));
        Element o = data.createElement("order");
        o.setAttribute("doc", a(d, "id"));
        o.setAttribute("date", LocalDate.now().toString());
        o.setAttribute("place", place);
        o.setAttribute("status", "Placed");
        r.appendChild(o);
        return response(true, null);
    }

    static String formular(Map<String, String> p) {
        Element r = reader(p, "pin");
        String type = p.getOrDefault("data", "");
        String[] fields = ROW_FIELDS.get(type);
        if (r == null || fields == null) return "<PersonalFormular><Success>0</Success></PersonalFormular>";
        List<Element> rows = children(r, type);
        if (type.equals("given") && !"true".equals(p.get("given_history"))) rows.removeIf(g -> !a(g, "returned").isEmpty());
        int pageTo = Math.max(1, (rows.size() + 4) / 5), page = Math.min(Math.max(1, num(p.getOrDefault("page", ""), 1)), pageTo);
        StringBuilder sb = new StringBuilder("<PersonalFormular><Success>1</Success>").append(el("PersonName", a(r, "name")))
                .append(el("DataType", type)).append(el("PageCurrent", page)).append(el("PageTo", pageTo));
        for (Element row : rows.subList((page - 1) * 5, Math.min(page * 5, rows.size()))) {
            sb.append("<Row>").append(el("DocId", a(row, "doc"))).append(el("Card", card(docById.get(a(row, "doc")))));
            for (int i = 0; i < fields.length; i += 2) sb.append(el(fields[i], a(row, fields[i + 1])));
            sb.append("</Row>");
        }
        return sb.append("</PersonalFormular>").toString();
    }
}
