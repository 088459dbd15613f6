/* Loaded by the page after its script: sets the background, shows the parameter pane, then the first page (or the first sheet to write). */
(function() {
    FR.sessionID = "${sessionID}";
    FR.rtype = "${rtype}";
    if (FR.rtype == "page" && (FR.panelType == "write" || FR.panelType == "form")) {
        // a fill-in or form page loads its sheets instead of pages
        var s = document.createElement("script");
        s.src = FR.url("__rtype__=" + FR.panelType);
        document.body.appendChild(s);
        return;
    }
    FR.sheets = ${sheets};
    var param = ${param};
    var bg = ${browserbg};
    if (bg && bg.background) {
        document.body.style.background = bg.background;
    }
    FR.initToolbar();
    var hasParameters = FR.initParameters(param);
    if (!hasParameters || !param.delay) {
        if (FR.rtype == "write" || FR.rtype == "form") {
            FR.loadSheet(0);
        } else {
            FR.gotoPage(1);
        }
    }
})();
