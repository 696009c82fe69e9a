/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver) that answers every address of org.linphone.utils.Config. It
 * listens where the setting app.server.url points, and keeps its accounts in memory, seeded from
 * stubs/appserver/data.json on each start.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.utils.Config;

public class AppServer {
	private static final String DATA = "stubs/appserver/data.json";

	private static HttpServer server;
	private static JSONObject data;
	private static final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	private static final Set<String> credited = new HashSet<String>();

	/** An answer with another status than 200. */
	private static class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static synchronized void start() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		accounts.clear();
		credited.clear();
		JSONArray seed = data.getJSONArray("accounts");
		for (int i = 0; i < seed.length(); i++) {
			accounts.put(seed.getJSONObject(i).getString("email"), seed.getJSONObject(i));
		}
		URL url = new URL(Config.SERVER_URL);
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The account of that e-mail address, as the server keeps it, or null. */
	public static synchronized JSONObject account(String email) {
		return accounts.get(email);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		int status = 200;
		String answer;
		synchronized (AppServer.class) {
			try {
				answer = route(exchange.getRequestURI().getPath(), form);
			} catch (HttpError e) {
				status = e.status;
				answer = e.getMessage();
			} catch (Exception e) {
				status = 500;
				answer = e.toString();
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static boolean is(String path, String address) throws IOException {
		return path.equals(new URL(address).getPath());
	}

	private static String route(String path, Map<String, String> form) throws Exception {
		if (is(path, Config.API_FREECREDIT_TW) || is(path, Config.API_FREECREDIT_FB) || is(path, Config.API_FREECREDIT_GP)) {
			return freeCredit(path, form);
		} else if (is(path, Config.API_CURRENCY)) {
			return currency(form);
		} else if (is(path, Config.API_DEL_CALL)) {
			return delete(form.get("login"), "calls", form.get("callerid"));
		} else if (is(path, Config.API_DEL_SMS)) {
			return delete(form.get("login"), "sms", form.get("number"));
		} else if (is(path, Config.AIRTIME_URL)) {
			return airtime(form);
		} else if (is(path, Config.API_LOGIN_FB)) {
			return facebookLogin(form);
		} else if (is(path, Config.API_INSCRIPTION_FB)) {
			return facebookInscription(form);
		}
		throw new HttpError(404, "Not found");
	}

	// ----- Money -----

	private static double convert(double amount, String from, String to) throws JSONException {
		JSONObject rates = data.getJSONObject("rates");
		return amount / rates.getDouble(from) * rates.getDouble(to);
	}

	private static String format(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	// ----- Free credit, currency, deletions -----

	/** Credits the account once for each address and process. */
	private static String freeCredit(String path, Map<String, String> form) throws JSONException {
		JSONObject account = accounts.get(form.get("login"));
		if (account == null) {
			return "UNKNOWN";
		}
		if (!credited.add(path + " " + form.get("login") + " " + form.get("process"))) {
			return "ALREADY";
		}
		double credit = convert(data.getDouble("free_credit_eur"), "EUR", account.getString("currency"));
		account.put("balance", account.getDouble("balance") + credit);
		return "OK";
	}

	/** Changes the account's currency, converting its balance. */
	private static String currency(Map<String, String> form) throws JSONException {
		JSONObject account = accounts.get(form.get("login"));
		String devise = form.get("devise");
		if (account == null || devise == null || !data.getJSONObject("rates").has(devise)) {
			return "KO";
		}
		account.put("balance", convert(account.getDouble("balance"), account.getString("currency"), devise));
		account.put("currency", devise);
		return "OK";
	}

	/** Removes the account's calls or messages with that number. */
	private static String delete(String login, String list, String number) throws JSONException {
		JSONObject account = accounts.get(login);
		if (account == null) {
			return new JSONObject().put("status", "UNKNOWN").toString();
		}
		JSONArray entries = account.getJSONArray(list);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			if (!entries.getString(i).equals(number)) {
				kept.put(entries.getString(i));
			}
		}
		account.put(list, kept);
		return new JSONObject().put("status", kept.length() < entries.length() ? "OK" : "NONE").toString();
	}

	// ----- Airtime -----

	private static String airtime(Map<String, String> form) throws Exception {
		JSONObject account = accounts.get(form.get("email"));
		if (account == null || !account.getString("password").equals(form.get("password"))) {
			throw new HttpError(503, "Wrong e-mail or password");
		}
		String number = form.get("phonenumber");
		String currency = form.get("currency");
		JSONObject operator = operator(number);
		if (!data.getJSONObject("rates").has(currency)) {
			return failed("Unknown currency", number);
		}
		if (form.containsKey("topups_list")) {
			if (operator == null) {
				return failed("Unknown operator", number);
			}
			JSONArray amounts = operator.getJSONArray("amounts");
			JSONArray offered = new JSONArray();
			for (int i = 0; i < amounts.length(); i++) {
				offered.put(format(convert(amounts.getDouble(i), operator.getString("currency"), currency)));
			}
			return new JSONObject().put(Config.JSON_STATUS, "success").put(Config.JSON_TOPUPS_LIST, offered)
					.put(Config.JSON_PHONE, number).toString();
		}
		String amount = form.get("amount");
		Double delivered = operator == null ? null : delivered(operator, currency, amount);
		if (delivered == null) {
			return failed("1", number);
		}
		double sent = Double.parseDouble(amount);
		if (form.containsKey("estimation")) {
			double commission = operator.getDouble("commission_percent");
			return new JSONObject().put(Config.JSON_STATUS, "success")
					.put(Config.JSON_ESTIMATE_DELIVERED, format(delivered))
					.put(Config.JSON_EST_DEL_CUR, operator.getString("currency"))
					.put(Config.JSON_CUR, currency)
					.put(Config.JSON_FEES, format(sent * operator.getDouble("fees_percent") / 100))
					.put(Config.JSON_REG_FEES_CUR, currency)
					.put(Config.JSON_PER_COM, format(commission))
					.put(Config.JSON_COM_VAL, format(sent * commission / 100))
					.put(Config.JSON_CTRY_AIR, operator.getString("country"))
					.put(Config.JSON_CARRIER, operator.getString("carrier"))
					.put(Config.JSON_PHON_NUM, number).toString();
		}
		if (form.containsKey("sent")) {
			String accountCurrency = account.getString("currency");
			if (convert(account.getDouble("balance"), accountCurrency, currency) < sent) {
				return failed("0", number);
			}
			account.put("balance", account.getDouble("balance") - convert(sent, currency, accountCurrency));
			return new JSONObject().put(Config.JSON_STATUS, "success").put(Config.JSON_CUR_2, currency)
					.put(Config.JSON_TOPUP_2, format(sent)).put(Config.JSON_REC, number).toString();
		}
		throw new HttpError(400, "No request");
	}

	/** The operator whose prefix the number starts with, ignoring a leading + or 00. */
	private static JSONObject operator(String number) throws JSONException {
		String digits = number == null ? "" : number.replaceFirst("^(\\+|00)", "");
		JSONArray operators = data.getJSONArray("operators");
		for (int i = 0; i < operators.length(); i++) {
			if (digits.startsWith(operators.getJSONObject(i).getString("prefix"))) {
				return operators.getJSONObject(i);
			}
		}
		return null;
	}

	/** The amount delivered in the operator's currency for an amount that it offers, else null. */
	private static Double delivered(JSONObject operator, String currency, String amount) throws JSONException {
		JSONArray amounts = operator.getJSONArray("amounts");
		for (int i = 0; i < amounts.length(); i++) {
			double local = amounts.getDouble(i);
			if (format(convert(local, operator.getString("currency"), currency)).equals(amount)) {
				return local;
			}
		}
		return null;
	}

	private static String failed(String message, String recipient) throws JSONException {
		return new JSONObject().put(Config.JSON_STATUS, "failed").put(Config.JSON_MESSAGE, message)
				.put(Config.JSON_REC, recipient).toString();
	}

	// ----- Facebook -----

	private static JSONObject facebookAccount(String facebookId) throws JSONException {
		for (JSONObject account : accounts.values()) {
			if (facebookId != null && !facebookId.isEmpty() && facebookId.equals(account.getString("facebookid"))) {
				return account;
			}
		}
		return null;
	}

	private static String facebookLogin(Map<String, String> form) throws Exception {
		JSONObject account = facebookAccount(form.get("facebookid"));
		if (account == null) {
			return new JSONObject().put(Config.JSON_STATUS, "failed").put(Config.JSON_MESSAGE, "Unknown user").toString();
		}
		if (!account.getString("password").equals(form.get("password"))) {
			throw new HttpError(503, "Wrong password");
		}
		JSONObject sip = data.getJSONObject("sip");
		return new JSONObject().put(Config.JSON_STATUS, "success")
				.put(Config.JSON_USERNAME, account.getString("sip_username"))
				.put(Config.JSON_PASSWORD, account.getString("sip_password"))
				.put(Config.JSON_DISPLAYNAME, account.getString("displayname"))
				.put(Config.JSON_PROXY, sip.getString("proxy"))
				.put(Config.JSON_DOMAINE, sip.getString("domain"))
				.put(Config.DEVISE, account.getString("currency")).toString();
	}

	private static String facebookInscription(Map<String, String> form) throws JSONException {
		String email = form.get("email");
		String password = form.get("password");
		String refused = null;
		if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
			refused = "E-mail and password are needed";
		} else if (!password.equals(form.get("confirmation"))) {
			refused = "The passwords differ";
		} else if (accounts.containsKey(email) || facebookAccount(form.get("facebookid")) != null) {
			refused = "The account exists";
		}
		if (refused != null) {
			return new JSONObject().put(Config.JSON_STATUS, "failed").put(Config.JSON_MESSAGE, refused).toString();
		}
		JSONObject sip = data.getJSONObject("sip");
		long username = sip.getLong("next_username");
		sip.put("next_username", username + 1);
		byte[] secret = new byte[6];
		new SecureRandom().nextBytes(secret);
		accounts.put(email, new JSONObject().put("email", email).put("password", password)
				.put("balance", 0).put("currency", data.getString("default_currency"))
				.put("facebookid", form.get("facebookid"))
				.put("sip_username", String.valueOf(username))
				.put("sip_password", new BigInteger(1, secret).toString(16))
				.put("displayname", (form.get("firstname") + " " + form.get("lastname")).trim())
				.put("calls", new JSONArray()).put("sms", new JSONArray()));
		return new JSONObject().put(Config.JSON_STATUS, "success").toString();
	}
}
