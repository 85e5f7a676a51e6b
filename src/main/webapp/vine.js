/* 任务管理页面的公用函数：请求处理器、表格、分页、任务模板表单 */
var vine = {
	query: function(params) {
		var q = [];
		for (var k in params) {
			var v = params[k];
			(v instanceof Array ? v : [v]).forEach(function(one) {
				q.push(encodeURIComponent(k) + "=" + encodeURIComponent(one == null ? "" : one));
			});
		}
		return q.join("&");
	},
	/* 以表单参数请求处理器，body不为空时以JSON发送，回调得到应答文本 */
	request: function(path, params, callback, body) {
		var xhr = new XMLHttpRequest();
		xhr.open("POST", path + (body ? "?" + vine.query(params) : ""));
		xhr.setRequestHeader("Content-Type", body ? "application/json" : "application/x-www-form-urlencoded");
		xhr.onload = function() {
			if (xhr.status != 200) {
				alert("请求失败：" + path + "（" + xhr.status + "）");
			} else if (callback) {
				callback(xhr.responseText);
			}
		};
		xhr.send(body ? JSON.stringify(body) : vine.query(params));
	},
	json: function(path, params, callback, body) {
		vine.request(path, params, function(text) { callback(JSON.parse(text)); }, body);
	},
	/* 执行处理器返回的页面脚本 */
	load: function(path, params) {
		vine.request(path, params, function(text) { eval(text); });
	},
	/* 结果为表单提交结果时显示其msg，否则显示文本 */
	show: function(text) {
		try {
			var r = JSON.parse(text);
			alert(r.msg != null ? r.msg : text);
		} catch (e) {
			alert(text);
		}
	},
	esc: function(v) {
		return String(v == null ? "" : v).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
	},
	el: function(html) {
		var d = document.createElement("div");
		d.innerHTML = html;
		return d;
	},
	/* 表格：columns为[{title, field, html(row)}]，html返回的内容不转义 */
	table: function(target, columns, rows) {
		var h = "<table border='1' cellspacing='0' cellpadding='4'><tr>";
		columns.forEach(function(c) { h += "<th>" + vine.esc(c.title) + "</th>"; });
		h += "</tr>";
		rows.forEach(function(r, i) {
			h += "<tr>";
			columns.forEach(function(c) { h += "<td>" + (c.html ? c.html(r, i) : vine.esc(r[c.field])) + "</td>"; });
			h += "</tr>";
		});
		target.innerHTML = h + "</table>" + (rows.length ? "" : "无数据");
	},
	/* 分页查询：load(start, limit)发出请求，回调以(rows, total)显示 */
	pager: function(target, limit, load) {
		var p = { start: 0, limit: limit };
		p.reload = function() {
			load(p.start, p.limit, function(total) {
				target.innerHTML = "共" + total + "条 ";
				var prev = document.createElement("button"), next = document.createElement("button");
				prev.textContent = "上一页";
				next.textContent = "下一页";
				prev.disabled = p.start == 0;
				next.disabled = p.start + p.limit >= total;
				prev.onclick = function() { p.start = Math.max(0, p.start - p.limit); p.reload(); };
				next.onclick = function() { p.start += p.limit; p.reload(); };
				target.appendChild(prev);
				target.appendChild(next);
			});
		};
		return p;
	},
	options: function(list, value, text, selected) {
		return list.map(function(o) {
			return "<option value='" + vine.esc(o[value]) + "'" + (o[value] == selected ? " selected" : "") + ">" + vine.esc(o[text]) + "</option>";
		}).join("");
	},
	/* 新建、修改任务模板的表单；d为处理器合并的数据，task为修改时的模板 */
	taskForm: function(d, task, saveUrl, f) {
		var dialog = document.getElementById("dialog");
		task = task || { offsetDay: 1 };
		var field = function(name, label, input) {
			return "<p><label>" + label + "：" + (input || "<input name='" + name + "' value='" + vine.esc(task[name]) + "'>") + "</label></p>";
		};
		var h = "<h3>" + (task.ttId ? "修改任务模板" : "新建任务模板") + "</h3><form>"
			+ field("busType", "业务类型", "<select name='busType'>" + vine.options(d.busTypes, "busType", "busDesc", task.busType) + "</select>")
			+ field("ttId", "模板编号", "<input name='ttId' value='" + vine.esc(task.ttId) + "'" + (task.ttId ? " readonly" : "") + ">")
			+ field("ttName", "模板名称")
			+ field("frequency", "频度", "<select name='frequency'>" + vine.options(d.freqs, "id", "name", task.frequency) + "</select>")
			+ field("flowId", "流程", "<select name='flowId'>" + vine.options(d.flows, "flowId", "flowName", task.flowId) + "</select>")
			+ field("bankTree", "汇总关系", "<select name='bankTree'>" + vine.options(d.summaryTypes, "SUMMARY_TYPE_ID", "SUMMARY_TYPE_NAME", task.bankTree) + "</select>")
			+ field("bankTreeType", "机构范围", "<select name='bankTreeType'>" + vine.options([{ v: "1", t: "汇总关系" }, { v: "2", t: "不下发机构" }, { v: "3", t: "全部启用机构" }], "v", "t", task.bankTreeType) + "</select>")
			+ field("schedulerId", "下发方式", "<select name='schedulerId'>" + vine.options([{ v: "1", t: "手工下发" }, { v: "2", t: "自动下发" }], "v", "t", task.schedulerId) + "</select>")
			+ field("offsetDay", "计划开始偏移天数") + field("startTime", "开始时间(HH:mm)") + field("timeoutTime", "依赖检查截止(HH:mm)")
			+ field("delayBuffer", "完成期限(天数 HH:mm)") + field("writeScope", "填报范围") + field("validDate", "生效日期") + field("invalidDate", "失效日期")
			+ field("ttDesc", "说明") + "<fieldset><legend>报表</legend>"
			+ d.reportList.map(function(r) {
				return "<label><input type='checkbox' name='reportIds' value='" + vine.esc(r.REPORTKEY) + "'" + (r.ISCHECKED == "Y" ? " checked" : "") + ">" + vine.esc(r.REPORTNAME) + "</label> ";
			}).join("")
			+ "</fieldset><fieldset><legend>依赖</legend><div id='depends'></div><button type='button' id='addDepend'>添加依赖</button></fieldset>"
			+ "<button type='button' id='saveTask'>保存</button> <button type='button' id='closeTask'>关闭</button></form>";
		dialog.innerHTML = h;
		var form = dialog.querySelector("form");
		var addDepend = function(dep) {
			dep = dep || {};
			var row = vine.el("<select name='dependTypes'><option value=''></option>" + vine.options(d.dependList, "DEPEND_TYPE", "DEPEND_TYPE", dep.DEPEND_TYPE)
				+ "</select> 标志<select name='flagIds'></select> 参数<input name='params' value='" + vine.esc(dep.PARAM) + "'> <button type='button'>删除</button>");
			var type = row.querySelector("select[name=dependTypes]"), flag = row.querySelector("select[name=flagIds]");
			type.onchange = function() {
				var t = d.dependList.filter(function(x) { return x.DEPEND_TYPE == type.value; })[0];
				flag.innerHTML = "";
				if (t) {
					vine.json("flagIdList.ajax", { f: "*.T0101", dependType: t.DEPEND_TYPE }, function(flags) {
						flag.innerHTML = vine.options(flags, "FLAG_ID", "FLAG_NAME", dep.FLAG_ID);
					});
				}
			};
			row.querySelector("button").onclick = function() { row.remove(); };
			document.getElementById("depends").appendChild(row);
			type.onchange();
		};
		(d.dependInfoList || []).forEach(addDepend);
		document.getElementById("addDepend").onclick = function() { addDepend(); };
		document.getElementById("closeTask").onclick = function() { dialog.innerHTML = ""; };
		document.getElementById("saveTask").onclick = function() {
			var params = { f: f, ssId: d.ssId };
			Array.prototype.forEach.call(form.elements, function(e) {
				if (!e.name || (e.type == "checkbox" && !e.checked)) {
					return;
				}
				if (["reportIds", "dependTypes", "flagIds", "params"].indexOf(e.name) >= 0) {
					(params[e.name] = params[e.name] || []).push(e.value);
				} else {
					params[e.name] = e.value;
				}
			});
			if (!params.reportIds) {
				alert("请选择报表");
				return;
			}
			vine.request("checkHasSameReport.ajax", { f: "*.T0101.checkHasSameReport", summaryId: params.bankTree, ttId: params.ttId, reportIds: params.reportIds, ssId: d.ssId }, function(count) {
				if (count != "0") {
					alert("所选报表已在该汇总关系的其他任务模板中");
					return;
				}
				vine.request(saveUrl, params, function(text) {
					vine.show(text);
					if (JSON.parse(text).success) {
						dialog.innerHTML = "";
						if (window.taskPager) {
							taskPager.reload();
						}
					}
				});
			});
		};
	}
};
