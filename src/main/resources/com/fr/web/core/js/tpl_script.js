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
    serverprint: function() { window.open(FR.url("op=dialog_readPrintServerDialog&pn=" + FR.currentPage)); },
    pdf: function() { window.open(FR.url("op=export&format=pdf")); },
    word: function() { window.open(FR.url("op=export&format=word")); },
    excel: function() { window.open(FR.url("op=export&format=excel")); },
    excelo: function() { window.open(FR.url("op=export&format=excel&extype=simple")); },
    excels: function() { window.open(FR.url("op=export&format=excel&extype=sheet")); },
    excell: function() { window.open(FR.url("op=export&format=excel&extype=ldpage")); },
    pdfprint: function() { window.open(FR.url("op=fr_pdfprint")); },
    appletprint: function() { window.open(FR.url("op=fr_applet_load")); },
    flashprint: function() { window.open(FR.url("op=flash_print&pn=" + FR.currentPage)); },
    scale: function() {
        var percent = prompt("Zoom (%)", "100");
        if (percent) {
            document.getElementById("fr-content").style.zoom = parseInt(percent, 10) + "%";
        }
    }
};

FR.initToolbar = function() {
    var bar = document.getElementById("fr-toolbar");
    for (var i = 0; FR.toolbars && i < FR.toolbars.length; i++) {
        var items = FR.toolbars[i].items || [];
        for (var j = 0; j < items.length; j++) {
            var name = items[j].type;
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

/* Fill-in (write) and form sheets: op=write_content / form_content give the cells; a cell with an
   editor becomes an input, and a changed value goes back to the session as reportXML. */
FR.sheetIndex = 0;
FR.prefix = function() {
    return FR.rtype == "form" ? "form_" : "write_";
};

FR.loadSheet = function(index) {
    FR.sheetIndex = index;
    FR.ajax("op=" + FR.prefix() + "content&reportIndex=" + index, function(html) {
        var content = document.getElementById("fr-content");
        content.innerHTML = html;
        var cells = content.getElementsByTagName("td");
        for (var i = 0; i < cells.length; i++) {
            var cfg = cells[i].getAttribute("editor") || cells[i].getAttribute("widget");
            if (cfg && cells[i].id) {
                FR.makeEditor(cells[i], JSON.parse(cfg));
            }
        }
    });
};

FR.makeEditor = function(cell, cfg) {
    if (cfg.type == "formsubmit" || cfg.type == "formreset") {
        var button = document.createElement("button");
        button.innerHTML = cfg.text || (cfg.type == "formsubmit" ? "Submit" : "Reset");
        button.onclick = cfg.type == "formsubmit" ? FR.actions.submit : FR.resetFields;
        cell.innerHTML = "";
        cell.appendChild(button);
        return;
    }
    var input = document.createElement("input");
    input.value = input.defaultValue = cell.getAttribute("cv") ? JSON.parse(cell.getAttribute("cv")) : cell.innerText;
    var id = cell.id.split("-")[0];
    input.onchange = function() { FR.cellEdited(id, input.value); };
    input.onfocus = function() { FR.editingInput = input; };
    cell.innerHTML = "";
    cell.appendChild(input);
};

/* Puts the loaded values back into the fields, and into the session. */
FR.resetFields = function() {
    var inputs = document.getElementById("fr-content").getElementsByTagName("input");
    for (var i = 0; i < inputs.length; i++) {
        if (inputs[i].value != inputs[i].defaultValue) {
            inputs[i].value = inputs[i].defaultValue;
            inputs[i].onchange();
        }
    }
};

FR.xmlText = function(text) {
    return String(text).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
};

/* id is the cell's name, such as B2 */
FR.cellEdited = function(id, value) {
    var m = /^([A-Z]+)(\d+)$/.exec(id);
    var col = 0;
    for (var i = 0; i < m[1].length; i++) {
        col = col * 26 + m[1].charCodeAt(i) - 64;
    }
    var cells = "";
    for (var s = 0; s < FR.sheetIndex; s++) {
        cells += "<Report class=\"com.fr.report.WorkSheet\"><CellElementList></CellElementList></Report>";
    }
    var xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook>" + cells + "<Report class=\"com.fr.report.WorkSheet\"><CellElementList>"
        + "<C c=\"" + (col - 1) + "\" r=\"" + (parseInt(m[2], 10) - 1) + "\"><O>" + FR.xmlText(value) + "</O></C>"
        + "</CellElementList></Report></WorkBook>";
    FR.ajax("reportXML=" + encodeURIComponent(xml));
};

FR.actions.submit = function() {
    FR.ajax("op=" + FR.prefix() + "verify", function(text) {
        if (text) {
            alert(JSON.parse(text)[0].message);
            return;
        }
        FR.ajax(FR.rtype == "form" ? "op=form_submit" : "op=write_writecontent", function(answer) { alert(answer); });
    });
};
FR.actions.submitforcibly = function() {
    FR.ajax("op=write_writecontent", function(answer) { alert(answer); });
};
FR.actions.showcellvalue = function() {
    alert(FR.editingInput ? FR.editingInput.value : "");
};
FR.actions.verify = function() {
    FR.ajax("op=write_verify", function(text) { alert(text ? JSON.parse(text)[0].message : "OK"); });
};
FR.actions.appendrow = function() {
    var row = prompt("Append after row", "2");
    if (row) {
        FR.ajax("op=write_appendrcdata&reportIndex=" + FR.sheetIndex + "&scolumn=0&srow=" + (parseInt(row, 10) - 1)
            + "&beforePoint=false&count=1", function() { FR.loadSheet(FR.sheetIndex); });
    }
};
FR.actions.deleterow = function() {
    var row = prompt("Delete row", "2");
    if (row) {
        FR.ajax("op=write_deletercdata&reportIndex=" + FR.sheetIndex + "&scolumn=0&srow=" + (parseInt(row, 10) - 1),
            function() { FR.loadSheet(FR.sheetIndex); });
    }
};
FR.actions.importexcel = function() {
    var form = document.createElement("form");
    form.method = "post";
    form.enctype = "multipart/form-data";
    form.action = FR.url("op=write_importexceldata");
    form.innerHTML = "<input type=\"file\" name=\"file\"><input type=\"submit\" value=\"Import\">";
    document.getElementById("fr-content").appendChild(form);
};
