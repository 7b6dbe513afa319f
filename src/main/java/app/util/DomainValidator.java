/*
 * Decides whether a user-entered string can be treated as a web address. isValidUrl tries several
 * tests in turn and stops at the first that accepts: UrlUtils.isSupportedUrl, an IPv4 test on the
 * text before the first colon, a round trip through Android's URLUtil.guessUrl, and a scan of the
 * TLD_SUFFIXES table for a suffix that ends the host part, whose rebuilt URL must then yield a
 * host from UrlUtils.getHost2. isIpv4Address and containsIllegalChars are standalone regex helpers
 * that isValidUrl calls along the way. The suffix array is the only field, and its order decides
 * which suffix the scan settles on first.
 */
package app.util;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.regex.Pattern;

/**
 * Holds only static members; no instance state is kept between calls.
 */
public class DomainValidator {
    public static final String[] TLD_SUFFIXES = new String[] {".northwesternmutual", ".travelersinsurance", ".verm\u00f6gensberatung",
            ".verm\u00f6gensberater", ".kerryproperties", ".americanexpress", ".sandvikcoromant", ".americanfamily",
            ".cookingchannel", ".bananarepublic", ".weatherchannel", ".kerrylogistics", ".cancerresearch",
            ".afamilycompany", ".spreadbetting", ".lifeinsurance", ".orientexpress", ".wolterskluwer", ".travelchannel",
            ".international", ".lplfinancial", ".scholarships", ".versicherung", ".construction", ".pamperedchef",
            ".accountants", ".productions", ".blackfriday", ".progressive", ".blockbuster", ".olayangroup",
            ".williamhill", ".redumbrella", ".lamborghini", ".bridgestone", ".rightathome", ".investments",
            ".calvinklein", ".creditunion", ".kerryhotels", ".foodnetwork",
            "\u200f.\u0645\u0648\u0631\u064a\u062a\u0627\u0646\u064a\u0627\u200e", ".motorcycles", ".barclaycard",
            ".enterprises", ".engineering", ".photography", ".playstation", ".contractors",
            ".\u0b9a\u0bbf\u0b99\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0bc2\u0bb0\u0bcd", ".properties", ".realestate",
            ".immobilien", ".accountant", ".basketball", ".republican", ".restaurant",
            "\u200f.\u0627\u0644\u0633\u0639\u0648\u062f\u064a\u0629\u200e", ".associates", ".schaeffler",
            ".volkswagen", ".vlaanderen", ".onyourside", ".vistaprint", ".telefonica", ".mitsubishi", ".capitalone",
            ".foundation", ".healthcare", ".apartments", ".university", ".newholland", ".nextdirect", ".extraspace",
            ".eurovision", ".management", ".industries", ".bnpparibas", ".protection", ".consulting", ".boehringer",
            ".nationwide", ".swiftcover", ".creditcard", ".prudential", ".cuisinella", ".tatamotors", ".technology",
            ".yodobashi", ".insurance", ".institute", ".melbourne",
            "\u200f.\u067e\u0627\u06a9\u0633\u062a\u0627\u0646\u200e", ".amsterdam", ".goodhands", ".goldpoint",
            "\u200f.\u0627\u062a\u0635\u0627\u0644\u0627\u062a\u200e",
            "\u200f.\u0627\u0644\u0639\u0644\u064a\u0627\u0646\u200e", ".richardli", ".mcdonalds", ".panasonic",
            ".analytics", ".microsoft", "\u200f.\u0627\u0644\u062c\u0632\u0627\u0626\u0631\u200e", ".barcelona",
            ".accenture", ".furniture", ".landrover", ".passagens", ".lancaster", ".fujixerox", ".frontdoor",
            ".fresenius", ".scjohnson", "\u200f.\u0622\u0632\u0645\u0627\u06cc\u0634\u06cc\u200e", ".stockholm",
            ".honeywell", ".vacations", ".homesense", ".shangrila", ".homegoods", ".travelers", ".firestone",
            ".financial", ".aquarelle", ".christmas", ".fairwinds", ".homedepot", ".pramerica", ".solutions",
            ".equipment", ".ladbrokes", ".community", ".hisamitsu", ".montblanc", ".education", ".alfaromeo",
            "\u200f.\u0643\u0627\u062b\u0648\u0644\u064a\u0643\u200e", ".statebank", ".kuokgroup", ".statefarm",
            "\u200f.\u0627\u0644\u0628\u062d\u0631\u064a\u0646\u200e", ".allfinanz", ".directory", ".bloomberg",
            ".marketing", ".lifestyle", ".marshalls", "\u200f.\u0645\u0648\u0628\u0627\u064a\u0644\u064a\u200e",
            ".\u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435", ".builders", ".business", ".abudhabi",
            "\u200f.\u0625\u062e\u062a\u0628\u0627\u0631\u200e", ".pharmacy", ".saarland", ".samsclub", ".airforce",
            ".ipiranga", ".pictures", ".attorney", ".hospital", ".memorial", ".lighting", ".merckmsd", ".capetown",
            ".mortgage", ".jpmorgan", ".holdings", ".frontier", ".plumbing", ".marriott",
            "\u200f.\u0627\u0644\u0627\u0631\u062f\u0646\u200e", ".allstate", ".football", ".helsinki", ".security",
            ".services", ".flsmidth", "\u200f.\u0645\u0644\u064a\u0633\u064a\u0627\u200e", ".catering", ".catholic",
            ".verisign", ".ventures", ".vanguard", "\u200f.\u0641\u0644\u0633\u0637\u064a\u0646\u200e", ".hdfcbank",
            ".infiniti", ".firmdale", ".uconnect", "\u200f.\u0627\u0645\u0627\u0631\u0627\u062a\u200e", ".lundbeck",
            ".movistar", ".observer", ".shopping", ".woodside", ".fidelity", ".yokohama", ".showtime", ".chrysler",
            ".feedback", ".property", ".cipriani", ".mutuelle", ".exchange", ".training", ".everbank", ".cityeats",
            "\u200f.\u0627\u0631\u0627\u0645\u0643\u0648\u200e", ".softbank", ".cleaning", ".etisalat", ".clinique",
            ".clothing", ".software", ".esurance", ".istanbul", ".ericsson", ".maserati", ".mckinsey", ".commbank",
            ".guardian", "\u200f.\u0627\u0628\u0648\u0638\u0628\u064a\u200e", ".engineer", ".computer", ".graphics",
            ".grainger", ".redstone", ".boutique", ".barclays", ".barefoot", ".goodyear", ".bradesco", ".stcgroup",
            ".download", ".supplies", ".bargains", ".discover", ".discount", ".broadway", ".baseball", ".reliance",
            ".diamonds", ".symantec", ".democrat", ".deloitte", ".delivery", ".brussels",
            "\u200f.\u0627\u0644\u0645\u063a\u0631\u0628\u200e", ".budapest", ".telecity", ".partners", ".realtor",
            ".markets", ".theatre", ".tickets", ".tiffany", ".cruises", ".dentist", ".systems", ".cricket", ".digital",
            ".courses", ".coupons", ".surgery", ".support", ".domains", ".country", ".storage", ".corsica", ".statoil",
            ".cooking", ".contact", ".starhub", ".staples", ".compare", ".company", ".comcast", ".cologne", ".spiegel",
            ".college", ".toshiba", ".clubmed", ".trading", ".citadel", ".exposed", ".express", ".farmers", ".fashion",
            ".singles", ".ferrari", ".ferrero", ".shriram", ".chintai", ".charity", ".finance", ".channel", ".shiksha",
            ".fishing", ".fitness", ".flights", ".florist", ".flowers", ".cartier", ".forsale", ".careers", ".science",
            ".schwarz", ".frogans", ".caravan", ".fujitsu", ".capital", ".schmidt", ".gallery", ".sandvik", ".samsung",
            ".walmart", ".genting", ".wanggou", ".rexroth", ".reviews", ".bugatti", ".godaddy", ".rentals", ".watches",
            ".brother", ".weather", ".recipes", ".theater", ".booking", ".temasek", ".grocery", ".website", ".wedding",
            ".guitars", ".whoswho", ".windows", ".winners", ".hamburg", ".hangout", ".xfinity",
            ".\u092a\u0930\u0940\u0915\u094d\u0937\u093e", "\u200f.\u05d9\u05e9\u05e8\u05d0\u05dc\u200e", ".hitachi",
            ".\u043a\u0430\u0442\u043e\u043b\u0438\u043a", ".politie", ".holiday", ".bestbuy", ".bentley", ".hosting",
            ".hoteles", ".hotmail", ".pioneer", ".hyundai", ".\u0baa\u0bb0\u0bbf\u0b9f\u0bcd\u0b9a\u0bc8", ".philips",
            ".bauhaus", ".panerai", ".banamex", "\u200f.\u0627\u06cc\u0631\u0627\u0646\u200e",
            "\u200f.\u0628\u0627\u0632\u0627\u0631\u200e", ".avianca", ".auspost", ".origins", ".audible", ".auction",
            ".athleta", ".organic", ".iselect", ".ismaili", "\u200f.\u0628\u06be\u0627\u0631\u062a\u200e", ".oldnavy",
            "\u200f.\u0633\u0648\u062f\u0627\u0646\u200e", ".okinawa", ".jewelry",
            "\u200f.\u0647\u0645\u0631\u0627\u0647\u200e", ".neustar", ".juniper", ".network", ".netflix",
            "\u200f.\u0633\u0648\u0631\u064a\u0629\u200e", ".android", ".netbank", ".kitchen", ".komatsu", ".alibaba",
            ".monster", ".lacaixa", ".\u0b87\u0ba8\u0bcd\u0ba4\u0bbf\u0baf\u0bbe", ".lancome", ".lanxess", ".lasalle",
            ".latrobe", ".agakhan", ".metlife", ".leclerc", ".yamaxun", ".liaison", ".youtube", ".academy", ".limited",
            ".lincoln", ".abogado", ".zuerich", ".gratis", ".warman", ".toyota", ".report", ".repair", ".social",
            ".events", ".suzuki", ".degree", ".reisen", ".broker", ".expert", ".google", ".webcam", ".boston",
            ".tennis", ".realty", ".supply", ".bostik", ".circle", ".soccer", ".travel", ".family", ".racing",
            ".coupon", ".doctor", ".quebec", ".taipei", ".church", ".doosan", ".studio", ".dating", ".chrome",
            ".blanco", ".xihuan", ".health", ".stream", ".shouji", "\u200f.\u0645\u0648\u0642\u0639\u200e", ".hermes",
            ".hiphop", ".\u043c\u043e\u0441\u043a\u0432\u0430", ".dunlop", ".cruise", ".dupont", ".bharti", ".hockey",
            ".\u043e\u043d\u043b\u0430\u0439\u043d", ".chanel", ".\u30d5\u30a1\u30c3\u30b7\u30e7\u30f3", ".center",
            "\u200f.\u05d8\u05e2\u05e1\u05d8\u200e", ".berlin", ".durban", ".beauty", ".abarth", ".dental", ".hotels",
            ".unicom", ".flickr", ".\u092d\u093e\u0930\u0924\u092e\u094d", ".pictet", ".piaget", ".physio", ".hughes",
            ".datsun", ".photos", ".tattoo", ".design", ".\u03b4\u03bf\u03ba\u03b9\u03bc\u03ae", ".pfizer", ".bayern",
            ".imamat", ".casino", "\u200f.\u0639\u0645\u0627\u0646\u200e", ".viajes", ".select", ".caseih", ".secure",
            ".viking", ".otsuka", ".author", ".tjmaxx", ".insure", ".search", ".sydney", ".intuit", ".villas",
            "\u200f.\u0628\u0627\u0631\u062a\u200e", ".condos", ".comsec", ".orange", ".oracle", ".emerck", ".career",
            ".schule", "\u200f.\u0680\u0627\u0631\u062a\u200e", ".online", ".energy", ".virgin", ".jaguar", ".olayan",
            ".tienda", ".office", ".aramco", ".school", ".nowruz", ".norton", ".target", ".nissay", ".nissan",
            ".joburg", "\u200f.\u0639\u0631\u0627\u0642\u200e", "\u200f.\u0634\u0628\u0643\u0629\u200e",
            "\u200f.\u0628\u064a\u062a\u0643\u200e", ".vision", ".juegos", ".direct", ".kaufen", ".credit", ".camera",
            ".futbol", ".anquan", ".voting", ".sanofi", ".natura", "\u200f.\u062a\u0648\u0646\u0633\u200e", ".nagoya",
            ".amazon", ".mutual", ".kinder", ".kindle", ".voyage", ".museum", ".alstom", ".tkmaxx", ".kosher",
            ".alsace", ".moscow", ".alipay", ".mormon", ".gallup", ".airtel", ".taobao", ".monash", ".coffee",
            ".airbus", ".\u0b87\u0bb2\u0b99\u0bcd\u0b95\u0bc8", ".garden", ".lancia", ".vuelos", ".mobily", ".agency",
            ".sakura", ".safety", ".mobile", ".latino", ".estate", ".ryukyu", ".lawyer", ".africa", ".rogers",
            ".dealer", ".lefrak", ".xperia", ".yachts", ".george", ".rocher", ".yandex", ".walter", ".active",
            ".zappos", ".swatch", ".giving", ".mattel", ".clinic", ".claims", ".global", ".living", ".com.cn",
            ".review", ".abbvie", ".market", ".locker", ".abbott", ".london", ".makeup", ".maison", ".net.cn",
            ".madrid", ".luxury", ".tirol", ".coach", ".place", ".codes", "\u200f.\u0645\u0635\u0631\u200e", ".sener",
            ".house", ".pizza", ".autos", ".weber", ".tools", ".\u5609\u91cc\u5927\u9152\u5e97", ".bible", ".video",
            ".hyatt", ".forex", "\u200f.\u0639\u0631\u0628\u200e", ".forum", ".photo", ".phone", ".sucks", ".actor",
            ".dodge", ".style", ".iinet", ".ikano", ".party", ".parts", ".study", ".\u09ac\u09be\u0982\u09b2\u09be",
            ".paris", ".bingo", ".adult", ".ac.cn", ".drive", ".apple", ".dubai", ".store", ".osaka", ".azure",
            ".vegas", ".black", ".watch", ".intel", ".tokyo", ".today", ".\u0938\u0902\u0917\u0920\u0928", ".gallo",
            ".earth", ".\u0d2d\u0d3e\u0d30\u0d24\u0d02", ".games", ".irish", ".build", ".amfam", ".edeka", ".salon",
            ".ubank", ".tmall", ".omega", ".stada", ".iveco", ".tushu", ".rugby", ".sport", ".email", ".tunes",
            ".rodeo", ".nowtv", ".jetzt", ".rocks", ".trust", ".\u092d\u093e\u0930\u094b\u0924", ".ricoh", ".nokia",
            ".baidu", ".gifts", ".ninja", ".nikon", ".gives", ".nexus", ".crown", ".epost", ".glade", ".glass",
            ".epson", ".xerox", ".globo", ".world", ".gmail", ".works", ".space", ".tires", ".solar", ".chase",
            ".wales", ".cheap", ".nadex", ".\u0c2d\u0c3e\u0c30\u0c24\u0c4d", ".chloe", ".beats", ".cymru", ".reise",
            ".music", ".amica", ".rehab", ".koeln", ".volvo", ".dabur", ".movie", "\u200f.\u0643\u0648\u0645\u200e",
            ".dance", ".vodka", "\u200f.\u0642\u0637\u0631\u200e", ".mopar", ".boats", ".smile", ".green", ".kyoto",
            ".money", ".gripe", ".cisco", ".group", ".faith", ".lamer", ".radio", ".zippo", ".smart", ".gucci",
            ".quest", ".guide", ".sling", ".skype", ".tatar", ".archi", ".citic", ".fedex", ".vista", ".miami",
            ".audio", ".lease", ".promo", ".deals", ".legal", ".trade", ".lexus", ".canon", ".weibo", ".yahoo",
            ".media", ".delta", ".prime", ".final", ".press", ".click", ".lilly", ".aetna", ".shoes", ".praxi",
            ".linde", "\u200f.\u05e7\u05d5\u05dd\u200e", ".lipsy", ".boots", ".poker", ".lixil", ".cloud", ".tours",
            ".shell", ".cards", ".loans", ".sharp", ".locus", ".mango", ".total", ".homes", ".lotte", ".lotto",
            ".swiss", ".honda", ".bosch", ".horse", ".macys", ".seven", ".lupin", ".toray", ".site", ".skin", ".maif",
            ".love", ".loft", ".loan", ".live", ".link", ".limo", ".like", ".life", ".lidl", ".meet", ".meme", ".lgbt",
            ".menu", ".lego", ".mini", ".mint", ".mobi", ".land", ".moda", ".kred", ".moto", ".kpmg", ".mtpc", ".kiwi",
            ".kids", ".name", ".navy", ".kddi", ".jprs", ".news", ".next", ".nico", ".nike", ".jobs", ".jeep", ".java",
            ".ollo", ".itau", ".open", ".page", ".info", ".immo", ".pars", ".imdb", ".pccw", ".ieee", ".icbc", ".pics",
            ".hsbc", ".ping", ".pink", ".play", ".host", ".plus", ".pohl", ".porn", ".post", ".hgtv", ".here", ".prod",
            ".help", ".prof", ".hdfc", ".haus", ".hair", ".qpon", ".guru", ".guge", ".raid", ".read", ".goog", ".reit",
            ".golf", ".rent", ".gold", ".rest", ".gmbh", ".rich", ".gift", ".rmit", ".ggee", ".gent", ".room", ".rsvp",
            ".ruhr", ".safe", ".gbiz", ".sale", ".game", ".sapo", ".sarl", ".save", ".saxo", ".fund", ".free", ".scor",
            ".scot", ".ford", ".seat", ".food", ".seek", ".flir", ".sexy", ".shaw", ".shia", ".fish", ".fire", ".shop",
            ".film", ".fido", ".show", ".fiat", ".silk", ".sina", ".fast", ".luxe", ".farm", ".fans", ".fail", ".sncf",
            ".fage", ".sohu", ".song", ".sony", ".erni", ".spot", ".ltda", ".star", ".dvag", ".duns", ".duck", ".doha",
            ".docs", ".surf", ".dish", ".diet", ".desi", ".dell", ".talk", ".deal", ".dclk", ".taxi", ".team", ".tech",
            ".date", ".data", ".cyou", ".teva", ".tiaa", ".tips", ".aarp", ".coop", ".cool", ".club", ".town", ".toys",
            ".city", ".citi", ".chat", ".tube", ".cern", ".vana", ".cbre", ".cash", ".case", ".casa", ".cars", ".care",
            ".visa", ".camp", ".viva", ".vivo", ".call", ".cafe", ".vote", ".voto", ".wang", ".buzz", ".book", ".bond",
            ".weir", ".wien", ".wiki", ".bofa", ".wine", ".work", ".xbox", ".blue", ".blog",
            ".\u0cad\u0cbe\u0cb0\u0ca4", ".\u0b2d\u0b3e\u0b30\u0b24", ".\u5927\u4f17\u6c7d\u8f66",
            ".\u09ad\u09be\u09f0\u09a4", ".\u09ad\u09be\u09b0\u09a4", ".bing", ".\u9999\u683c\u91cc\u62c9", ".bike",
            ".\u0441\u0430\u0439\u0442", ".\u30a2\u30de\u30be\u30f3", ".\u0434\u0435\u0442\u0438", ".best",
            ".\u30dd\u30a4\u30f3\u30c8", ".beer", ".\u0dbd\u0d82\u0d9a\u0dcf", ".\u96fb\u8a0a\u76c8\u79d1",
            ".\u30af\u30e9\u30a6\u30c9", ".\u0aad\u0abe\u0ab0\u0aa4", ".\u092d\u093e\u0930\u0924", ".bbva", ".bank",
            ".band", ".baby", ".auto", ".audi", ".asia", ".asda", ".arte", ".arpa", ".army", ".arab",
            ".\u7ec4\u7ec7\u673a\u6784", ".\u30b0\u30fc\u30b0\u30eb", ".amex", ".\u0a2d\u0a3e\u0a30\u0a24", ".ally",
            ".akdn", ".aigo", ".aero", ".yoga", ".adac", ".zara", ".zero", ".zone", ".able", ".ott", ".ovh", ".moe",
            ".moi", ".inc", ".mom", ".llc", ".krd", ".ifm", ".pay", ".ski", ".ltd", ".sky", ".kpn", ".pet", ".fan",
            ".man", ".phd", ".icu", ".eus", ".ice", ".esq", ".lol", ".ibm", ".soy", ".spa", ".htc", ".mov", ".msd",
            ".srl", ".srt", ".edu", ".pid", ".eco", ".eat", ".stc", ".dvr", ".pin", ".mtn", ".men", ".dtv", ".dot",
            ".how", ".dog", ".hot", ".dnp", ".mtr", ".diy", ".lpl", ".kim", ".dhl", ".dev", ".pnc", ".tab", ".meo",
            ".hkt", ".nab", ".dds", ".kia", ".day", ".tax", ".hiv", ".tci", ".tdk", ".mba", ".lds", ".pro", ".tel",
            ".nba", ".dad", ".nec", ".net", ".thd", ".kfh", ".hbo", ".csc", ".mil", ".crs", ".tjx", ".cpa", ".mcd",
            ".pru", ".com", ".top", ".pub", ".pwc", ".new", ".map", ".mit", ".qvc", ".cfd", ".trv", ".joy", ".tui",
            ".cfa", ".tvs", ".jot", ".ubs", ".ceo", ".ceb", ".uno", ".uol", ".ups", ".red", ".cbs", ".gov", ".cbn",
            ".cba", ".cat", ".vet", ".got", ".gop", ".vig", ".nfl", ".goo", ".vin", ".vip", ".ngo", ".nhk", ".car",
            ".ren", ".cam", ".law", ".mlb", ".gmx", ".cal", ".gmo", ".cab", ".mls", ".jnj", ".bzh", ".gle", ".jmp",
            ".buy", ".box", ".bot", ".jll", ".wed", ".boo", ".ril", ".rio", ".bom", ".rip", ".jlc", ".now", ".win",
            ".jio", ".bnl", ".wme", ".bmw", ".mma", ".bms", ".wow", ".wtc", ".wtf", ".nra", ".gea", ".nrw", ".xin",
            ".\u0915\u0949\u092e", ".\u30bb\u30fc\u30eb", ".run", ".rwe", ".gdn", ".\u0e04\u0e2d\u0e21", ".ntt", ".nyc",
            ".biz", ".bio", ".obi", ".gay", ".\u6211\u7231\u4f60", ".gap", ".bid", ".\u049b\u0430\u0437", ".off",
            ".\u0441\u0440\u0431", ".\u0431\u0435\u043b", ".\ud14c\uc2a4\ud2b8", ".\u6de1\u9a6c\u9521",
            ".\u043e\u0440\u0433", ".\u0928\u0947\u091f", ".\u30b9\u30c8\u30a2", ".gal", ".bet", ".sap",
            ".\u043c\u043a\u0434", ".jcp", ".jcb", ".sas", ".\u4e2d\u6587\u7f51", ".aaa", ".iwc", ".sbi", ".sbs",
            ".sca", ".bcn", ".bcg", ".scb", ".bbt", ".\u043a\u043e\u043c", ".\u0443\u043a\u0440", ".\u4e9a\u9a6c\u900a",
            ".\u8bfa\u57fa\u4e9a", ".bbc", ".\u98de\u5229\u6d66", ".\u043c\u043e\u043d", ".bar", ".fyi", ".itv", ".fun",
            ".axa", ".aws", ".ftr", ".frl", ".lat", ".fox", ".med", ".art", ".one", ".ong", ".onl", ".app", ".aol",
            ".ist", ".\u0e44\u0e17\u0e22", ".anz", ".\u0440\u0443\u0441", ".\u0ea5\u0eb2\u0ea7", ".\u307f\u3093\u306a",
            ".foo", ".ooo", ".fly", ".\u5929\u4e3b\u6559", ".ses", ".llp", ".sew", ".aig", ".\u0570\u0561\u0575",
            ".\u65b0\u52a0\u5761", ".\u30c6\u30b9\u30c8", ".afl", ".xxx", ".xyz", ".sex", ".aeg", ".ads", ".org",
            ".sfr", ".you", ".yun", ".aco", ".int", ".fit", ".zip", ".ink", ".ing", ".abc", ".abb", ".me", ".co", ".cn",
            ".cm", ".lk", ".hu", ".cl", ".ni", ".tp", ".tr", ".ck", ".ly", ".ht", ".ci", ".sb", ".ch", ".cg", ".ma",
            ".kp", ".tt", ".sc", ".jo", ".kn", ".cf", ".tv", ".mp", ".tw", ".tz", ".ua", ".hr", ".nl", ".pk", ".ug",
            ".uk", ".um", ".pl", ".cd", ".no", ".fr", ".jm", ".us", ".uy", ".uz", ".va", ".cc", ".mq", ".hn", ".vc",
            ".ve", ".sd", ".se", ".mr", ".pm", ".pn", ".vg", ".vi", ".ms", ".li", ".fo", ".fm", ".hm", ".mt", ".np",
            ".nr", ".pr", ".hk", ".mk", ".sg", ".sh", ".fk", ".fj", ".vn", ".ml", ".ls", ".nu", ".mu", ".ca", ".nz",
            ".km", ".vu", ".bz", ".by", ".bw", ".bv", ".je", ".lr", ".mm", ".bt", ".bs", ".br", ".bq", ".mc", ".fi",
            ".si", ".gy", ".mv", ".gw", ".ps", ".wf", ".sj", ".sk", ".pt", ".mw", ".pw", ".bo", ".mx", ".sl", ".py",
            ".bn", ".sm", ".qa", ".my", ".bm", ".sn", ".ws", ".om", ".so", ".mz", ".na", ".eu", ".bl", ".et",
            ".\u6d4b\u8bd5", ".gu", ".bj", ".gt", ".\u4f5b\u5c71", ".es", ".\u6148\u5584", ".\u96c6\u56e2",
            ".\u5728\u7ebf", ".\ud55c\uad6d", ".mn", ".re", ".\u70b9\u770b", ".mo", ".gs", ".gr", ".\u516b\u5366",
            ".er", ".eh", ".gq", ".\u516c\u76ca", ".\u516c\u53f8", ".gp", ".\u7f51\u7ad9", ".\u79fb\u52a8", ".sr",
            ".it", ".ki", ".ss", ".bi", ".bh", ".st", ".\u8054\u901a", ".ee", ".\u0431\u0433", ".lu", ".bg",
            ".\u65f6\u5c1a", ".\u5fae\u535a", ".kh", ".is", ".bf", ".ec", ".ir", ".dz", ".kg", ".\uc0bc\uc131", ".iq",
            ".\u5546\u6807", ".\u5546\u5e97", ".\u5546\u57ce", ".io", ".lt", ".lv", ".\u0435\u044e", ".gn",
            ".\u65b0\u95fb", ".\u5de5\u884c", ".\u5bb6\u96fb", ".nc", ".ne", ".\u4e2d\u4fe1", ".\u4e2d\u56fd",
            ".\u4e2d\u570b", ".\u5a31\u4e50", ".\u8c37\u6b4c", ".be", ".md", ".su", ".\u8d2d\u7269", ".\u6e2c\u8a66",
            ".pa", ".do", ".\u901a\u8ca9", ".bd", ".gm", ".dm", ".mf", ".dk", ".\u7f51\u5e97", ".dj", ".\u9910\u5385",
            ".\u7f51\u7edc", ".sv", ".gl", ".\u9999\u6e2f", ".mg", ".ke", ".\u98df\u54c1", ".sx", ".sy", ".bb",
            ".\u53f0\u6e7e", ".\u53f0\u7063", ".\u624b\u8868", ".\u624b\u673a", ".gi", ".gh", ".in", ".sz", ".mh",
            ".ba", ".az", ".la", ".ax", ".kz", ".aw", ".ro", ".de", ".au", ".at", ".im", ".gg", ".as", ".gf", ".il",
            ".jp", ".tc", ".rs", ".ar", ".aq", ".\u6fb3\u9580", ".\ub2f7\ucef4", ".\u653f\u5e9c", ".td", ".ky", ".ao",
            ".\u10d2\u10d4", ".\u673a\u6784", ".ru", ".\u5065\u5eb7", ".kw", ".pe", ".\u62db\u8058", ".lc",
            ".\u0440\u0444", ".\u73e0\u5b9d", ".an", ".\u5927\u62ff", ".rw", ".pf", ".cz", ".\u03b5\u03c5",
            ".\u03b5\u03bb", ".\u4e16\u754c", ".\u66f8\u7c4d", ".ge", ".sa", ".\u7f51\u5740", ".\ub2f7\ub137",
            ".\u30b3\u30e0", ".tf", ".\u6e38\u620f", ".am", ".tg", ".\u4f01\u4e1a", ".\u4fe1\u606f", ".al",
            ".\u5609\u91cc", ".th", ".lb", ".\u5e7f\u4e1c", ".cy", ".ai", ".cx", ".pg", ".ag", ".cw", ".\u653f\u52a1",
            ".cv", ".cu", ".gd", ".af", ".ph", ".ie", ".ae", ".ye", ".tj", ".gb", ".nf", ".tk", ".ad", ".yt", ".cr",
            ".za", ".tl", ".tm", ".id", ".tn", ".ac", ".zm", ".to", ".kr", ".zw", ".ng", ".ga", ".eg", ".ll"
    };

    /**
     * 验证ipv4地址
     * @param str 待测字符串
     * @return boolean
     */
    public static boolean isIpv4Address(String str) {
        if ((str.length() >= 7 && str.length() <= 15) && !"".equals(str)) {
            return Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\." + "(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}").matcher(str).matches();
        }else{
            // For example "1.2.3" has 5 chars and ends here as false, as does any host name longer
            // than 15 chars.
            return false;
        }
    }

    /**
     * 检测是否包含非法字符
     * @param str 待测字符串
     * @return boolean
     */
    public static boolean containsIllegalChars(String str) {
        String regEx = "[ `~!@$^*()|{}';',\\[\\]<>~\uff01@\uffe5\u2026\u2026*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]|\n|\r|\t";
        // find() reports true on a single matching character anywhere in the string. str must be
        // non-null for the matcher.
        return Pattern.compile(regEx).matcher(str).find();
    }

    /**
     * 判断是否为有效域名
     * @param url url
     * @return boolean
     */
    public static boolean isValidUrl(String url) {//有效域名的合法性判断
        // Whatever UrlUtils.isSupportedUrl accepts returns true at once, and none of the checks
        // below run for it.
        if (UrlUtils.isSupportedUrl(url)) {
            return true;
        }else{
            // This placeholder guarantees arr[0] exists when url has no colon. "0" is one
            // character long, so isIpv4Address rejects it through the length check.
            String[] arr = {"0"};
            // A null or empty url that got past isSupportedUrl skips every check below and reaches
            // the final return true.
            if (url != null && url.length() > 0) {
                if (url.contains(":"))
                    arr = url.split(":");
                if (arr.length > 0 && isIpv4Address(arr[0]))
                    return true;
                String demo = "http://" + url;
                // Any exception from guessUrl is swallowed, so the suffix scan still gets its
                // chance.
                try {
                    // The url is accepted only when guessUrl returns exactly the string it was
                    // given, meaning it found nothing to rewrite. TextUtils.equals also tolerates
                    // a null return.
                    if (TextUtils.equals(URLUtil.guessUrl(demo), demo))
                        return true;
                } catch (Exception ignored) {}

                // flag is false until the first table entry is found in url; it separates seeding
                // the best suffix from comparing against it.
                boolean flag = false;
                if(!containsIllegalChars(url)) {
                    // index is the lastIndexOf position of the current best suffix, and stays -1
                    // until the first match seeds it.
                    int index = -1;
                    // 取最后出现的后缀，位置相同时取较长者
                    for (int i = 0; i < TLD_SUFFIXES.length; i++) {
                        if (url.contains(TLD_SUFFIXES[i]) && !url.equals(TLD_SUFFIXES[i])) {
                            if (!flag) {
                                // The first matching entry becomes the best suffix
                                // unconditionally; later matches must beat it on position or
                                // length.
                                flag = true;
                                demo = TLD_SUFFIXES[i];
                                // lastIndexOf is used so that a suffix repeated in the url is
                                // compared by its rightmost occurrence.
                                index = url.lastIndexOf(demo);
                            } else if (url.lastIndexOf(TLD_SUFFIXES[i]) > index ||
                                    (url.lastIndexOf(TLD_SUFFIXES[i]) == index && TLD_SUFFIXES[i].length() > demo.length())
                                    ) {
                                // A later match wins if its last occurrence starts further right,
                                // or starts at the same place and is longer. In "a.com/b.org",
                                // ".org" (starting at 7) ends up chosen over ".com" (starting at
                                // 1). At the same start, ".com" beats ".co".
                                demo = TLD_SUFFIXES[i];
                                // The index must be refreshed together with demo, or later
                                // comparisons would use the position of the replaced suffix.
                                index = url.lastIndexOf(demo);
                            }
                            if (url.endsWith(demo)) break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(demo) && (url.endsWith(demo)
                        || url.contains(demo + "/")
                        || url.contains(demo + "#")
                        || url.contains(demo + "?")
                        || url.contains(demo + ":")
                )) {
                    demo = url.replace(demo, "");
                    // The remainder only decides whether "www" is prepended; url itself is kept
                    // whole in the rebuilt string.
                    if (demo.contains(".") && !demo.startsWith(".")) {
                        demo = "http://" + url;
                    } else if (demo.contains(".") && demo.startsWith(".")) {
                        demo = "http://www" + url;
                    } else{
                        demo = "http://" + url;
                    }
                    // The rebuilt URL must yield a non-empty host from UrlUtils.getHost2. A
                    // non-empty host falls through to the final return true.
                    String host = UrlUtils.getHost2(demo);
                    if (TextUtils.isEmpty(host)) {
                        // This is one of only two places where isValidUrl returns false; the other
                        // is the missing-scheme case below.
                        return false;
                    }
                } else {
                    // Reached when no suffix sat at the end of the host part, or when the scan was
                    // skipped for illegal characters.
                    boolean patternResult = !url.startsWith("http://");
                    if(!url.startsWith("https://") & patternResult){
                        return false;
                    }
                }
            }
        }
        // Reached by a null or empty url, a suffix match whose rebuilt URL has a host, or a url
        // with an http or https prefix.
        return true;
    }
}
