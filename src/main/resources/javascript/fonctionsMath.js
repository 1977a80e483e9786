// Fonctions mathematiques des scripts d'indicateurs et de signaux (liste de l'editeur de formules).

function MAX(nb1, nb2) { return Math.max(nb1, nb2); }
function MIN(nb1, nb2) { return Math.min(nb1, nb2); }
function LOG(nb) { return Math.log(nb); }
function LOG10(nb) { return Math.log(nb) / Math.LN10; }
function EXP(nb) { return Math.exp(nb); }
function POW(nb, p) { return Math.pow(nb, p); }
function SQRT(nb) { return Math.sqrt(nb); }
function ABS(nb) { return Math.abs(nb); }
function FLOOR(nb) { return Math.floor(nb); }
function CEIL(nb) { return Math.ceil(nb); }
function ROUND(nb) { return Math.round(nb); }
function RAND() { return Math.random(); }
function COSINE(nb) { return Math.cos(nb); }
function SINE(nb) { return Math.sin(nb); }
function TANG(nb) { return Math.tan(nb); }
function ACOSINE(nb) { return Math.acos(nb); }
function ASINE(nb) { return Math.asin(nb); }
function ATANG(nb) { return Math.atan(nb); }
function PI() { return Math.PI; }
function CONST(c) { return c; }
