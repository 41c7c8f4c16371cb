/* The web note editor's page script (WEditorFragment injects it after each page load, then calls
   mx_editor.init()). It makes the body editable, runs the toolbar's commands and tells the
   "HtmlEditor" bridge which commands are on where the caret is. No line comments: the file is
   sent as one javascript: URL. */
var mx_editor = {
    init: function () {
        document.body.setAttribute('contenteditable', 'true');
        document.addEventListener('selectionchange', mx_editor.report);
        document.body.addEventListener('keyup', mx_editor.report);
        document.body.addEventListener('click', function () {
            window.HtmlEditor.showIME(false);
            mx_editor.report();
        });
        document.body.focus();
    },
    execCommand: function (cmd, value) {
        if (cmd === 'h1' || cmd === 'h2') {
            document.execCommand('formatBlock', false, '<' + cmd + '>');
        } else if (cmd === 'insertHtml' || cmd === 'insertHTML') {
            document.execCommand('insertHTML', false, value);
        } else {
            document.execCommand(cmd, false, value === undefined ? null : value);
        }
        mx_editor.report();
    },
    report: function () {
        var names = ['bold', 'italic', 'underline', 'strikeThrough', 'insertOrderedList',
            'insertUnorderedList', 'justifyLeft', 'justifyCenter', 'justifyRight', 'justifyFull'];
        var on = [];
        for (var i = 0; i < names.length; i++) {
            if (document.queryCommandState(names[i])) {
                on.push(names[i]);
            }
        }
        var block = String(document.queryCommandValue('formatBlock')).toLowerCase();
        if (block === 'h1' || block === 'h2') {
            on.push(block);
        }
        var sel = window.getSelection();
        window.HtmlEditor.updateButtonStatus(on.join(','), sel ? sel.focusOffset : 0);
    }
};
