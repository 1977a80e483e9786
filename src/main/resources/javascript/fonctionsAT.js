// Fonctions d'analyse technique des scripts d'indicateurs et de signaux (liste de l'editeur de
// formules). FCT est une fonction d'indicateur appelee comme FCT(n, p, q, r) : n est le decalage en
// barres depuis la barre courante (n + 1 est la barre d'avant), p, q, r ses parametres ; t est le
// nombre de barres sur lequel porte le calcul.

// Moyenne arithmetique de FCT sur les t barres n, n + 1, ..., n + t - 1.
function MOVA(FCT, n, p, q, r, t) {
    var sum = 0;
    for (var i = 0; i < t; i++) {
        sum += FCT(n + i, p, q, r);
    }
    return sum / t;
}

// Moyenne exponentielle de FCT, de lissage 2 / (t + 1), sur 5 t barres ; les poids sont normes.
function MOVE(FCT, n, p, q, r, t) {
    var alpha = 2 / (t + 1);
    var sum = 0, weights = 0, w = 1;
    for (var i = 0; i < 5 * t; i++) {
        sum += w * FCT(n + i, p, q, r);
        weights += w;
        w *= 1 - alpha;
    }
    return sum / weights;
}

// Moyenne ponderee de FCT sur t barres : poids t pour la barre n, 1 pour la plus ancienne.
function MOVP(FCT, n, p, q, r, t) {
    var sum = 0, weights = 0;
    for (var i = 0; i < t; i++) {
        sum += (t - i) * FCT(n + i, p, q, r);
        weights += t - i;
    }
    return sum / weights;
}

// Pente de la droite de regression de FCT sur t barres, par barre, dans le sens du temps.
function SLOPE(FCT, n, p, q, r, t) {
    var sx = 0, sy = 0, sxy = 0, sxx = 0;
    for (var i = 0; i < t; i++) {
        var x = -i;
        var y = FCT(n + i, p, q, r);
        sx += x; sy += y; sxy += x * y; sxx += x * x;
    }
    return (t * sxy - sx * sy) / (t * sxx - sx * sx);
}

// Vrai quand FCT1 passe au-dessus de FCT2 a la barre n1 (n2) : au-dessus maintenant, pas a la barre
// d'avant.
function CUTUP(FCT1, n1, p1, q1, t1, FCT2, n2, p2, q2, t2) {
    return FCT1(n1, p1, q1, t1) > FCT2(n2, p2, q2, t2)
        && FCT1(n1 + 1, p1, q1, t1) <= FCT2(n2 + 1, p2, q2, t2);
}

// Vrai quand FCT1 passe au-dessous de FCT2.
function CUTDOWN(FCT1, n1, p1, q1, t1, FCT2, n2, p2, q2, t2) {
    return FCT1(n1, p1, q1, t1) < FCT2(n2, p2, q2, t2)
        && FCT1(n1 + 1, p1, q1, t1) >= FCT2(n2 + 1, p2, q2, t2);
}

// Contexte de l'evaluation en cours : titre, periodicite, rang, liquidites, variables.
function contexte() {
    return Packages.com.garverel.axialfinance.trading.ContexteEvaluation.getInstance();
}

function RANK() { return contexte().getRang(); }
function ISIN() { return String(contexte().getStock().getIsin()); }
function MNEMO() { return String(contexte().getStock().getMnemo()); }
function CODE_AXIAL() { return contexte().getStock().getId(); }
function PERIOD_SYMBOL() { return String(contexte().getPeriodicite().getSymbol()); }
function PERIOD_SEC() { return contexte().getPeriodicite().getSecondes(); }
function CASH() { return contexte().getCashAvailable(); }
function nbrOpenLongTradingDay() { return contexte().getStrategyContext().getNbPositionLongSinceDayOpening(); }
function nbrOpenShortTradingDay() { return contexte().getStrategyContext().getNbPositionShortSinceDayOpening(); }

// Variables gardees d'une evaluation a l'autre (par fenetre), sous forme de texte.
function store(nom, value) {
    contexte().storeVariable(nom, String(value));
    return value;
}

function restore(nom, defaultValue) {
    var value = contexte().restoreVariable(nom);
    if (value == null) {
        return defaultValue;
    }
    // Les nombres sont rendus comme nombres, le reste comme texte.
    return isNaN(Number(value)) ? String(value) : Number(value);
}
