/* The page's own script: pages, toolbar, parameters, export, print and mail through the server's ops. */
var FR = {
    servletURL: "${servletURL}",
    sessionID: "${sessionID}",
    panelType: "${panel_type}",
    panelConfig: ${panel_config},
    showParameter: "${__pi__}" != "false",
    toolbars: ${toolbar_conf},
    currentPage: 1,
    totalPage: 0
};

FR.url = function(query) {
    return FR.servletURL + "?sessionID=" + FR.sessionID + (query ? "&" + query : "");
};

FR.ajax = function(query, callback) {
    var xhr = new XMLHttpRequest();
    xhr.open("GET", FR.url(query), true);
    xhr.onreadystatechange = function() {
        if (xhr.readyState == 4 && callback) {
            callback(xhr.responseText);
        }
    };
    xhr.send(null);
};

FR.gotoPage = function(pn) {
    if (pn < 1) {
        pn = 1;
    }
    if (FR.totalPage > 0 && pn > FR.totalPage) {
        pn = FR.totalPage;
    }
    FR.ajax("op=page_content&pn=" + pn, function(text) {
        var page = JSON.parse(text);
        document.getElementById("fr-content").innerHTML = page.html;
        FR.currentPage = page.currentPage;
        FR.totalPage = page.totalPage;
        var navi = document.getElementById("fr-pagenavi");
        if (navi) {
            navi.innerHTML = page.currentPage + " / " + (page.totalPage < 0 ? "?" : page.totalPage);
        }
    });
};

FR.exportReport = function() {
    var format = prompt("Format: pdf, excel, word, csv, text, svg", "pdf");
    if (format) {
        window.open(FR.url("op=export&format=" + encodeURIComponent(format)));
    }
};

FR.actions = {
    first: function() { FR.gotoPage(1); },
    previous: function() { FR.gotoPage(FR.currentPage - 1); },
    next: function() { FR.gotoPage(FR.currentPage + 1); },
    last: function() {
        FR.ajax("op=page_totalpage", function(text) { FR.gotoPage(parseInt(text, 10)); });
    },
    "export": function() { FR.exportReport(); },
    print: function() { window.open(FR.url("op=export&format=pdf&isPDFPrint=true")); },
    email: function() { window.open(FR.url("op=dialog_readEmailDialog")); },
    pagesetup: function() { window.open(FR.url("op=dialog_readPageSetupDialog")); },
    serverprint: function() { window.open(FR.url("op=dialog_readPrintServerDialog&pn=" + FR.currentPage)); }
};

FR.initToolbar = function() {
    var bar = document.getElementById("fr-toolbar");
    for (var i = 0; FR.toolbars && i < FR.toolbars.length; i++) {
        var items = FR.toolbars[i].items || [];
        for (var j = 0; j < items.length; j++) {
            var name = items[j].widgetName;
            if (name == "pagenavi") {
                var span = document.createElement("span");
                span.id = "fr-pagenavi";
                span.className = "fr-pagenavi";
                bar.appendChild(span);
                continue;
            }
            var button = document.createElement("button");
            button.innerHTML = items[j].text || name;
            button.onclick = (function(action) {
                return function() { if (action) { action(); } };
            })(FR.actions[name]);
            bar.appendChild(button);
        }
    }
};

/* Cells holding an editor config become inputs named after the widget. */
FR.initParameters = function(param) {
    var form = document.getElementById("fr-parameter");
    if (!FR.showParameter || !param || !param.html) {
        return false;
    }
    form.innerHTML = param.html;
    form.style.display = "";
    if (param.parambg && param.parambg.background) {
        form.style.background = param.parambg.background;
    }
    var cells = form.getElementsByTagName("td");
    for (var i = 0; i < cells.length; i++) {
        var cfg = cells[i].getAttribute("editor") || cells[i].getAttribute("widget");
        if (!cfg) {
            continue;
        }
        cfg = JSON.parse(cfg);
        var el;
        if (cfg.type == "button") {
            el = document.createElement("input");
            el.type = "submit";
            el.value = cfg.text || "Query";
        } else {
            el = document.createElement("input");
            el.name = cfg.widgetName || "";
            el.value = cfg.value == null ? "" : cfg.value;
        }
        cells[i].innerHTML = "";
        cells[i].appendChild(el);
    }
    if (!form.querySelector("input[type=submit]")) {
        var submit = document.createElement("input");
        submit.type = "submit";
        submit.value = "Query";
        form.appendChild(submit);
    }
    return true;
};

FR.submitParameters = function() {
    var inputs = document.getElementById("fr-parameter").getElementsByTagName("input");
    var query = "op=dialog_parameters";
    for (var i = 0; i < inputs.length; i++) {
        if (inputs[i].name) {
            query += "&" + encodeURIComponent(inputs[i].name) + "=" + encodeURIComponent(inputs[i].value);
        }
    }
    FR.totalPage = 0;
    FR.ajax(query, function() { FR.gotoPage(1); });
};

/* Hyperlinks of a cell: the first link's script is run. */
FR.doHyperlink = function(e, links) {
    if (links && links.length > 0) {
        eval(links[0].data);
    }
};
