/* Loaded by the page after its script: sets the background, shows the parameter pane, then the first page. */
(function() {
    FR.sessionID = "${sessionID}";
    FR.rtype = "${rtype}";
    FR.sheets = ${sheets};
    var param = ${param};
    var bg = ${browserbg};
    if (bg && bg.background) {
        document.body.style.background = bg.background;
    }
    FR.initToolbar();
    var hasParameters = FR.initParameters(param);
    if (!hasParameters || !param.delay) {
        FR.gotoPage(1);
    }
})();
